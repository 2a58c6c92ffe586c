package cn.mirato.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * An actor that animates and draws one skeleton. The skeleton stays at (0, 0): bone world
 * positions are in this actor's own coordinates, and drawing translates by the actor's position.
 * Drawing goes through one shared PolygonSpriteBatch (meshes need it), freed by disposeBatch().
 */
public class BaseSpine extends Actor {
    private static PolygonSpriteBatch polygonBatch;
    private static SkeletonRenderer renderer;

    private final Skeleton skeleton;
    private final AnimationState state;
    private final Matrix4 transform = new Matrix4();

    public BaseSpine(SkeletonData data) {
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        skeleton.updateWorldTransform();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (polygonBatch == null) {
            polygonBatch = new PolygonSpriteBatch();
            renderer = new SkeletonRenderer();
        }
        skeleton.getColor().set(getColor()).a *= parentAlpha;
        batch.end();
        polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
        polygonBatch.setTransformMatrix(transform.set(batch.getTransformMatrix()).translate(getX(), getY(), 0));
        polygonBatch.begin();
        renderer.draw(polygonBatch, skeleton);
        polygonBatch.end();
        batch.begin();
    }

    public AnimationState getState() {
        return state;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setTimeScale(float timeScale) {
        state.setTimeScale(timeScale);
    }

    public static void disposeBatch() {
        if (polygonBatch != null) {
            polygonBatch.dispose();
            polygonBatch = null;
            renderer = null;
        }
    }
}
