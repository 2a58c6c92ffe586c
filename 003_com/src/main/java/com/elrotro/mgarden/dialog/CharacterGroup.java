/*
 * Places five clickable characters on a building background and reports the chosen subject through
 * SelectListener. Parallel static arrays, indexed 0 to 4, give each item its position, animation
 * file, subject code, topic and idle animation names, so they must match the length of positions.
 * startIdleSpeech loads the voice clips and, every 8 seconds, plays the idle animation of one item
 * drawn from a shuffled order. preloadVoices queues the same clips, stops that loop and resets
 * every item. triggerTvClick replays a click on the CH item's tv child.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;

public class CharacterGroup extends Group {
    /**
     * Holds the items in array order, so an index popped from order maps straight to its item.
     */
    private Array<CharacterItem> items = new Array<CharacterItem>(5);

    SelectListener listener;
    public interface SelectListener {
        void onSelect(ClassManager.ClassCode classCode);
    }

    /**
     * Measured from the top of the background, with y pointing down, and converted in the
     * constructor. Example: y=126 with background height H and item height h gives H-126-h.
     */
    static Vector2[] positions = new Vector2[]{
            new Vector2(306, 126), new Vector2(639, 126),
            new Vector2(181, 342), new Vector2(473, 342), new Vector2(765, 342)
    };
    static String[] animPaths = new String[]{
            "main/anims/others/tv.json",
            "main/anims/others/tv.json",
            "main/anims/others/tv.json",
            "main/anims/others/tv.json",
            "main/anims/others/tv.json"
    };
    /**
     * Each code is also used as its item's name, which is how triggerTvClick finds the CH item.
     */
    static ClassManager.ClassCode[] subjects = new ClassManager.ClassCode[]{
            ClassManager.ClassCode.CH,
            ClassManager.ClassCode.SE,
            ClassManager.ClassCode.HI,
            ClassManager.ClassCode.GE,
            ClassManager.ClassCode.LI
    };
    static String[] topics = new String[]{
            "guoxue", "kexue", "lishi", "dili", "shenghuo"
    };

    public CharacterGroup() {
        DisposableImage bg = new DisposableImage("main/imgs/bk_building.png");
        setSize(bg.getWidth(), bg.getHeight());
        addActor(bg);

        for (int i = 0; i < positions.length; i++) {
            final ClassManager.ClassCode subject = subjects[i];
            // Each Runnable captures its own subject. The listener is read at click time, so
            // setListener may be called after construction.
            CharacterItem item = new CharacterItem(animPaths[i], new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSelect(subject);
                    }
                }
            }, idleAnim[i], idleAltAnim[i], topics[i]);
            item.setUserObject(subject);
            item.setName(subject.name());
            item.setPosition(positions[i].x, getHeight() - positions[i].y - item.getHeight());
            addActor(item);
            items.add(item);
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void triggerTvClick(InputEvent event, float x, float y) {
        Actor chinese = findActor(ClassManager.ClassCode.CH.name());
        if (chinese != null && chinese instanceof CharacterItem) {
            // Calls clicked directly on each ClickListener of the tv child, with the caller's
            // event and coordinates, without going through stage input.
            Actor tv = ((CharacterItem) chinese).findActor("tv");
            Array<EventListener> listeners = tv.getListeners();
            if (listeners != null && listeners.size != 0) {
                for (EventListener listener : listeners) {
                    if (listener instanceof ClickListener) {
                        ((ClickListener) listener).clicked(event, x, y);
                    }
                }
            }
        }
    }

    public void preloadVoices() {
        Assets.getInstance().preload("music/voice/svo_ch.mp3");
        Assets.getInstance().preload("music/voice/svo_kxts.mp3");
        Assets.getInstance().preload("music/voice/svo_lj.mp3");
        Assets.getInstance().preload("music/voice/svo_ls.mp3");
        Assets.getInstance().preload("music/voice/svo_sh.mp3");
        // Stops the idle loop started by startIdleSpeech.
        clearActions();
        if (items != null && items.size != 0) {
            for (CharacterItem item : items) {
                item.reset();
            }
        }
    }

    static String[] idleAnim = new String[]{
            "idle3", "idle3", "idle3", "idle3", "idle3"
    };
    static String[] idleAltAnim = new String[]{
            "idle1", "idle1", "idle1", "idle1", "idle1"
    };
    /**
     * Holds the item indices left in the current round. Indices are popped from the end, and the
     * list is refilled and reshuffled when empty, so each item plays once per round of five.
     */
    Array<Integer> order = new Array<Integer>();

    public void startIdleSpeech() {
        Assets.getInstance().load("music/voice/svo_ch.mp3");
        Assets.getInstance().load("music/voice/svo_kxts.mp3");
        Assets.getInstance().load("music/voice/svo_lj.mp3");
        Assets.getInstance().load("music/voice/svo_ls.mp3");
        Assets.getInstance().load("music/voice/svo_sh.mp3");

        clearActions();
        // Fills the list only when it is empty, so a restart continues the current round.
        if (order.size == 0) {
            for (int i = 0; i < 5; i++) {
                order.add(i);
            }
            order.shuffle();
        }
        // Every 8 seconds, while on screen, plays the idle animation of one item in shuffled order.
        addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(8f, Actions.run(new Runnable() {
            @Override
            public void run() {

                // Skips the turn while the group's centre is horizontally off the stage; no index
                // is used up in that case.
                Vector2 center = localToStageCoordinates(new Vector2(getWidth() / 2, getHeight() / 2));
                if (center.x < 0 || center.x > getStage().getWidth()) {
                    return;
                }

                if (order.size == 0) {
                    for (int i = 0; i < 5; i++) {
                        order.add(i);
                    }
                    order.shuffle();
                }

                int index = order.pop();
                CharacterItem item = items.get(index);
                item.playIdle();
            }
        }))));
    }
}
