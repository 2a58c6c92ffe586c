/*
 * Builds the English lesson screen on the shared level-screen base. The constructor queues the
 * lesson's image bundle and voice clips, and onLoaded paints the backdrop and cloud. onEnter wires
 * the lesson atlas, lays out cards and attaches the book widget that drives page selection. Pages
 * are made on demand by createPage as LessonPageCard instances named by a zero-padded index, and
 * onLayoutReady draws the row of page indicators with the selection frame over the first. dispose
 * releases the bundles loaded for this screen.
 */
package com.elrotro.mgarden.lesson.english;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.bookshelf.BookWidget;
import com.elrotro.mgarden.bookshelf.LessonPage;
import com.elrotro.mgarden.bookshelf.LevelScreen;
import com.elrotro.mgarden.dialog.AnimatedActor;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;

public class EnglishLessonScreen extends LevelScreen {
    public EnglishLessonScreen() {
        super(ClassManager.ClassCode.EN);

        // Queues the whole enlish class bundle plus single info, hello and iam voice clips;
        // dispose later unloads the enlish and music en bundles.
        Assets.getInstance().loadBundle(R.classes.enlish.class);

        Assets.getInstance().load("music/en/info/svo_1_12_01.mp3");
        Assets.getInstance().load("music/en/info/svo_1_12_02.mp3");
        Assets.getInstance().load("music/en/info/svo_1_12_05.mp3");
        Assets.getInstance().load("music/en/info/svo_1_12_06.mp3");
        Assets.getInstance().load("music/en/info/svo_13_36_01.mp3");
        Assets.getInstance().loadBundle(R.music.en.iam.class);

        Assets.getInstance().load("music/en/hihello/svo_hihello01.mp3");
        Assets.getInstance().load("music/en/hihello/svo_hihello02.mp3");
        Assets.getInstance().load("music/en/hihello/svo_hihello03.mp3");
    }

    @Override
    protected void onLoaded() {
        // A 3x3 one-colour pixmap becomes a nine-patch with 1-pixel borders, so that single colour
        // can stretch to the 1423x400 band placed at y 400. The pixmap is disposed once the
        // Texture has been built from it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
        pixmap.setColor(0.63529414f, 0.8901961f, 0.95686275f, 1f);
        pixmap.fill();
        DisposableImage back = new DisposableImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();
        back.setPosition(0, 400);
        back.setSize(1423, 400);
        addActor(back);

        Actor cloud = new AnimatedActor(new Texture("classes/enlish/imgs/rgb4444_bg_cloud.png"));
        addActor(cloud);
        // The cloud is added first and then lifted 40 units from whatever position AnimatedActor
        // gave it.
        cloud.setPosition(cloud.getX(), cloud.getY() + 40);
        addPlanAnim();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // In examine mode the lesson atlas is not loaded; otherwise its completion callback
        // unloads the enlish bundle and disposes the screen.
        if (!GameSettings.getInstance().isExamine()) {
            loadAtlas(levelAtlas = (TextureAtlas) Assets.getInstance().get("classes/enlish/imgs/english.atlas"), new Runnable() {
                @Override
                public void run() {
                    assets.unloadBundle(R.classes.enlish.class);
                    dispose();
                }
            });
        }
        layoutCards();

        // selectPage(0) runs after setListener, so this screen is already registered when the
        // first page is chosen.
        progressListener = new BookWidget((TextureAtlas) Assets.getInstance().get("classes/enlish/imgs/option.atlas"), "ic_option", "ic_option_selected_effect");
        progressListener.setName("l00en");
        progressListener.setPosition(188, 0);
        addActor(progressListener);
        progressListener.setListener(this);
        progressListener.selectPage(0);
    }

    @Override
    protected void setupHud() {
        Table table = new Table();
        scrollPane = new ScrollPane(table);
        // The strip is 301 units high (264 + 37) at y 443; clamping and a zero fling time keep it
        // from coasting or overshooting its edges.
        scrollPane.setSize(getWidth(), 264 + 37);
        scrollPane.setPosition(0, 443);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setFlingTime(0);
        scrollPane.setClamp(true);
        table.defaults().expandX();
        // Adds 23 decor images, cycling through decorTextures by modulo: with 5 textures, image 7
        // would use texture 2. Each is drawn at 0.9 alpha.
        for (int i = 0; i < 23; i++) {
            DisposableImage backGroundImage = new DisposableImage(LessonPageCard.decorTextures.get(i %
                    LessonPageCard.decorTextures.size));
            backGroundImage.getColor().a = 0.9f;
            table.add(backGroundImage);
        }
        addActor(scrollPane);
    }

    @Override
    protected LessonPage createPage(int i) {
        // Page names pad the 1-based index to three digits: i 0 gives l00en001, i 11 gives
        // l00en012, i 99 gives l00en100. LessonPageCard parses those last three digits back into
        // its page number.
        return new LessonPageCard
                (
                        this, "l00en" + (i + 1 < 10 ? "00" + (i + 1) : i + 1 < 100 ? "0" + (i + 1) : (i + 1)), classCode, font
                );
    }

    @Override
    protected void onLayoutReady() {
        // Draws 36 unselected indicators whose centres start at x 226 and step by the image width
        // plus 20, centred on y 190.
        for (int i = 0; i < 36; i++) {
            DisposableImage pageImage = new DisposableImage("classes/enlish/imgs/ic_page_break_unselected.png");
            pageImage.setPosition(226 - pageImage.getWidth() / 2 + (pageImage.getWidth() + 20) * i, 190 - pageImage.getHeight() / 2);
            addActor(pageImage);
            pageActors.add(pageImage);
        }

        selectionFrame = new DisposableImage("classes/enlish/imgs/ic_page_break_selected.png");
        Actor firstActor = pageActors.get(0);
        // Centres the selection frame on the first indicator: if the frame is 10 units wider, it
        // sits 5 units further left.
        selectionFrame.setPosition(firstActor.getX() - (selectionFrame.getWidth() - firstActor.getWidth()) / 2, firstActor.getY() - (selectionFrame.getHeight() - firstActor.getHeight()) / 2);
        addActor(selectionFrame);
    }

    @Override
    public void dispose() {
        // Base disposal runs first, then this screen's asset bundles are released before
        // disposeResources.
        super.dispose();
        Assets.getInstance().unloadBundle(R.classes.enlish.class);
        Assets.getInstance().unloadBundle(R.music.en.class);
        disposeResources();
    }
}
