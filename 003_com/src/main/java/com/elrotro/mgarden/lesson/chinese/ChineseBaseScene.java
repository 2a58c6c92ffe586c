/*
 * Sets up the bookshelf screen for the RZ class and builds each lesson page as a
 * ChineseLessonScene. The constructor queues the class asset group and three shared sounds. It
 * also reshuffles the static background lists that every lesson page picks from. onLoaded draws
 * the fixed scenery, and onEnter adds the progress widget, the back button and the pages.
 * onLayoutReady lays out a row of page indicator dots with a selection frame over the first.
 * dispose undoes the asset loading by unloading the class, common and music groups.
 */
package com.elrotro.mgarden.lesson.chinese;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.bookshelf.BookWidget;
import com.elrotro.mgarden.bookshelf.LessonPage;
import com.elrotro.mgarden.bookshelf.LevelScreen;
import com.elrotro.mgarden.dialog.AnimatedActor;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;

public class ChineseBaseScene extends LevelScreen {
    public ChineseBaseScene() {
        super(ClassManager.ClassCode.RZ);

        Assets.getInstance().loadGroup(R.classes.chinese.class);
        Assets.getInstance().loadSound("music/chinese/svo_erge.mp3");
        Assets.getInstance().loadSound("music/chinese/sfx_neirongx_chuxian2.mp3");
        Assets.getInstance().loadSound("music/chinese/sfx_neirongx_chuxian.mp3");
        // The lists are static and shared by every page, so shuffling here gives each new screen a
        // different pairing of lesson numbers and backgrounds, because addBackdrop and buildCards
        // index them by lesson number modulo size.
        ChineseLessonScene.nearBackgrounds.shuffle();
        ChineseLessonScene.farBackgrounds.shuffle();
    }

    @Override
    protected void onLoaded() {
        if (needsWhiteOverlay()) {
            // setup white overlay
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
            pixmap.setColor(new Color(1, 1, 1, 1));
            pixmap.fill();
            NinePatch patch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
            // The Texture has already been built from the pixmap, so the CPU-side pixmap can be
            // released right away.
            pixmap.dispose();

            DisposableImage overlay = new DisposableImage(new NinePatchDrawable(patch));
            overlay.setSize(getWidth(), getHeight());
            addActor(overlay);
        }

        {
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
            pixmap.setColor(0.63529411764705882352941176470588f,
                    0.89019607843137254901960784313725f,
                    0.95686274509803921568627450980392f, 1f);
            pixmap.fill();
            NinePatch patch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
            DisposableImage skyBg = new DisposableImage(new NinePatchDrawable(patch));
            pixmap.dispose();

            // The band spans y 400 to 800 and x 0 to 1423, filling the upper part behind the cloud
            // layer.
            skyBg.setPosition(0, 400);
            skyBg.setSize(1423, 400);
            addActor(skyBg);
        }

        {
            AnimatedActor sunAndMoon = new AnimatedActor(new Texture("classes/chinese/imgs/rgb4444_bg_cloud.png"));
            addActor(sunAndMoon);
            // The cloud is moved 20 units up only after it has its default position, so the offset
            // is relative to wherever AnimatedActor placed it.
            sunAndMoon.setPosition(sunAndMoon.getX(), sunAndMoon.getY() + 20);
        }


        // Scene2d draws actors in the order they are added, so the plan animation goes on top of
        // the sky and cloud.
        addPlanAnim();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        TextureAtlas atlas = (TextureAtlas) Assets.getInstance().get("classes/chinese/imgs/option.atlas");
        progressListener = new BookWidget(atlas, "ic_option_rz", "ic_option_selected_effect");
        // The name matches the "l00rz" prefix that createPage gives to every lesson page.
        progressListener.setName("l00rz");

        progressListener.setPosition(188, 0);
        progressListener.setListener(this);
        addActor(progressListener);

        progressListener.selectPage(0);

        atlas = (TextureAtlas) Assets.getInstance().get("classes/chinese/imgs/sinology.atlas");

        addBackButton(atlas, new Runnable() {
            @Override
            public void run() {
                // Leaving through the back button disposes the screen, which also unloads every
                // asset group it loaded.
                ChineseBaseScene.this.dispose();
            }
        });

        initPages();
    }

    @Override
    protected void onLayoutReady() {

        // Each dot i is centred at x = 226 + (w + 20) * i, where w is the dot width, and at y =
        // 210. With a 20-wide dot, dot 1 is centred at x = 266.
        for (int i = 0; i < 36; ++i) {
            DisposableImage unselectedImage = new DisposableImage("classes/chinese/imgs/ic_page_break_unselected.png");

            unselectedImage.setPosition(226 - unselectedImage.getWidth() / 2f + (unselectedImage.getWidth() + 20) * i,
                    210 - unselectedImage.getHeight() / 2f);

            addActor(unselectedImage);

            pageActors.add(unselectedImage);
        }

        selectionFrame = new DisposableImage("classes/chinese/imgs/ic_page_break_selected.png");

        Actor actor = pageActors.get(0);
        // Offsetting by half the size difference centres the larger selected frame over the first
        // dot.
        selectionFrame.setPosition(actor.getX() - (selectionFrame.getWidth() - actor.getWidth()) / 2f, actor.getY() - (selectionFrame.getHeight() - actor.getHeight()) / 2f);
        addActor(selectionFrame);
    }

    @Override
    protected LessonPage createPage(int page) {
        // page + 1 is zero-padded to three digits, so page 0 gives "l00rz001", page 11 gives
        // "l00rz012" and page 99 gives "l00rz100". ChineseLessonScene parses exactly these last
        // three characters.
        return new ChineseLessonScene(
                this,
                "l00rz"
                        + (page + 1 < 10 ? ("00" + (page + 1)) : (page + 1 < 100 ? ("0" + (page + 1)) : (page + 1))),
                classCode,
                font);
    }


    @Override
    public void dispose() {
        super.dispose();

        // Runs after super.dispose, so the actors created from these assets are torn down before
        // the assets are released.
        Assets.getInstance().unloadGroup(R.classes.chinese.class);
        Assets.getInstance().unloadGroup(R.classes.common.class);
        Assets.getInstance().unloadGroup(R.music.chinese.class);

        releaseClassData();
    }
}
