package cn.mirato.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BaseGroup extends Group implements Dispose {

    public BaseGroup() {
    }

    /**
     * A group with the image as its background, sized to it.
     */
    public BaseGroup(String imagePath) {
        BaseImage bg = new BaseImage(imagePath);
        setSize(bg.getWidth(), bg.getHeight());
        addActor(bg);
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) addActor(actor);
    }

    /**
     * Disposes the children that hold resources and removes all children.
     */
    @Override
    public void dispose() {
        for (Actor actor : getChildren()) {
            if (actor instanceof Dispose) ((Dispose) actor).dispose();
        }
        clear();
    }
}
