/*
 * Builds the math lesson screen on the same level-screen base. The constructor queues the math
 * bundle and the cloud image and shuffles MathLessonPage's pageNames and pageIds; onLoaded draws
 * the backdrop and cloud, and onEnter wires the math atlas and book widget. A page mode read from
 * settings in restoreState chooses how many page indicators onLayoutReady draws (36, 24 or 12) and
 * how far the pager and widget are scrolled in. onPageChanged keeps selection inside the mode's
 * pages and maps the pager index to an indicator by subtracting the mode's offset.
 */
package com.elrotro.mgarden.lesson.math;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.PageView;


public class MathLessonScreen extends LevelScreen {
    /**
     * Starts at baseFlag, the full 36-indicator layout, until restoreState reads the stored value.
     */
    private int pageMode = PreferenceManager.baseFlag;

    public MathLessonScreen() {
        super(ClassManager.ClassCode.MA);
        Assets.getInstance().loadBundle(R.classes.math.class);
        Assets.getInstance().load("classes/enlish/imgs/rgb4444_bg_cloud.png");
        // Both lists are static on MathLessonPage, so each new screen reorders them in place.
        MathLessonPage.pageNames.shuffle();
        MathLessonPage.pageIds.shuffle();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the math music, math class and common bundles, plus the cloud texture queued in
        // the constructor.
        Assets.getInstance().unloadBundle(R.music.ma.class);
        Assets.getInstance().unloadBundle(R.classes.math.class);
        Assets.getInstance().unloadBundle(R.classes.common.class);
        Assets.getInstance().unload("classes/enlish/imgs/rgb4444_bg_cloud.png");
        disposeResources();
    }

    @Override
    protected void onLoaded() {
        // Same backdrop as the English screen: a 3x3 one-colour nine-patch stretched to 1423x400
        // at y 400, with the pixmap freed once the texture exists.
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
        cloud.setPosition(cloud.getX(), cloud.getY() + 40);
        addPlanAnim();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        if (!GameSettings.getInstance().isExamine()) {
            // Here the atlas callback only disposes the screen; in examine mode no atlas is
            // loaded.
            loadAtlas(levelAtlas = (TextureAtlas) Assets.getInstance().get("classes/math/imgs/math.atlas"), new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }

        layoutCards();

        progressListener = new BookWidget((TextureAtlas) Assets.getInstance().get("classes/math/imgs/option.atlas"), "ic_option_ma", "ic_option_selected_effect");
        progressListener.setName("l00ma");
        progressListener.setPosition(188, 0);
        // The widget is left off the stage only on iOS in examine mode, yet it still gets the
        // listener and selects page 0.
        if (Gdx.app.getType() != Application.ApplicationType.iOS || !GameSettings.getInstance().isExamine()) {
            addActor(progressListener);
        }
        progressListener.setListener(this);
        progressListener.selectPage(0);
    }

    @Override
    protected void onLayoutReady() {
        // onLayoutReady runs again from restoreState, so old indicators are removed first and the
        // selection frame is created only once.
        if (pageActors.size > 0) {
            for (Actor actor : pageActors) {
                actor.remove();
            }
            pageActors.clear();
        }
        if (selectionFrame == null) {
            selectionFrame = new DisposableImage("classes/math/imgs/ic_page_break_selected.png");
            addActor(selectionFrame);
        }
        // Each mode uses the same spacing (image width plus 20) but a different starting centre:
        // 36 indicators from x 226, 24 from x 360, 12 from x 536, all centred on y 210.
        if (pageMode == PreferenceManager.baseFlag) {
            for (int i = 0; i < 36; i++) {
                DisposableImage pageImage = new DisposableImage("classes/math/imgs/ic_page_break_unselected.png");
                pageImage.setPosition(226 - pageImage.getWidth() / 2 + (pageImage.getWidth() + 20) * i, 210 - pageImage.getHeight() / 2);
                addActor(pageImage);
                pageActors.add(pageImage);
                // Calling toFront on each indicator and then on the frame keeps the frame above
                // the indicators and both above earlier actors.
                pageImage.toFront();
            }
        } else if (pageMode == PreferenceManager.flagBit2) {
            for (int i = 0; i < 24; i++) {
                DisposableImage pageImage = new DisposableImage("classes/math/imgs/ic_page_break_unselected.png");
                pageImage.setPosition(360 - pageImage.getWidth() / 2 + (pageImage.getWidth() + 20) * i, 210 - pageImage.getHeight() / 2);
                addActor(pageImage);
                pageActors.add(pageImage);
                pageImage.toFront();
            }
        } else if (pageMode == PreferenceManager.flagBit4) {
            for (int i = 0; i < 12; i++) {
                DisposableImage pageImage = new DisposableImage("classes/math/imgs/ic_page_break_unselected.png");
                pageImage.setPosition(536 - pageImage.getWidth() / 2 + (pageImage.getWidth() + 20) * i, 210 - pageImage.getHeight() / 2);
                addActor(pageImage);
                pageActors.add(pageImage);
                pageImage.toFront();
            }
        }
        selectionFrame.toFront();
        // Reads indicator 0, so pageMode must match one of the three branches above for the list
        // to be non-empty.
        Actor firstActor = pageActors.get(0);
        selectionFrame.setPosition(firstActor.getX() - (selectionFrame.getWidth() - firstActor.getWidth()) / 2, firstActor.getY() - (selectionFrame.getHeight() - firstActor.getHeight()) / 2);


    }

    @Override
    protected LessonPage createPage(int i) {
        // Names follow the English scheme with prefix l00ma: i 0 gives l00ma001, i 23 gives
        // l00ma024.
        return new MathLessonPage(this, "l00ma" + (i + 1 < 10 ? "00" + (i + 1) : i + 1 < 100 ? "0" + (i + 1) : (i + 1)), classCode, font);
    }

    /**
     * Keeps the pager within the pages of the current mode and moves the
     * selection frame onto the indicator of the new page.
     *
     * @param index index of the new page
     */
    @Override
    public void onPageChanged(int index) {
        // In these modes, pages below the offset (12 or 24) are not shown: the pager's first
        // page is set to the offset, and the method returns without notifying super or moving
        // the frame.
        if (PreferenceManager.flagBit2 == pageMode) {
            if (index < 12) {
                pageView.setPageCount(12);
                return;
            }
        } else if (PreferenceManager.flagBit4 == pageMode) {
            if (index < 24) {
                pageView.setPageCount(24);
                return;
            }
        }
        super.onPageChanged(index);
        // Indicator lists hold only the mode's pages, so the pager index is shifted: in flagBit2
        // mode page 12 maps to indicator 0, and in flagBit4 mode page 30 maps to indicator 6.
        if (selectionFrame != null && pageView != null) {
            if (PreferenceManager.flagBit2 == pageMode) {
                index -= 12;
            } else if (PreferenceManager.flagBit4 == pageMode) {
                index -= 24;
            }
            Actor pageActor = pageActors.get(index);
            if (pageActor != null) {
                selectionFrame.setPosition(pageActor.getX() - (selectionFrame.getWidth() - pageActor.getWidth()) / 2, pageActor.getY() - (selectionFrame.getHeight() - pageActor.getHeight()) / 2);
            }
        }
    }

    @Override
    protected void restoreState() {
        // The stored mode is keyed by levelKey, the class code name and the user id, and defaults
        // to baseFlag.
        int pageMode = PreferenceManager.getSettingsPrefs().getInteger(PreferenceManager.levelKey +
                classCode.name() + UserInfo.get().getUid(), PreferenceManager.baseFlag);
        this.pageMode = pageMode;
        // Rebuilds the indicators for the restored mode before the pager is configured.
        onLayoutReady();
        int currIndex = computePageIndex(unitIndex, classCode);
        if (PreferenceManager.flagBit2 == pageMode) {
            // Scroll width is the skipped page count times the screen width. Widget scroll
            // positions 1644 and 3288 pair with the 12 and 24 offsets, and base mode resets all
            // three to zero.
            pageView.setScrollWidth(12 * getWidth());
            progressListener.getPageScroll().setScrollPosition(1644);
            pageView.setPageCount(12);
        } else if (PreferenceManager.flagBit4 == pageMode) {
            pageView.setScrollWidth(24 * getWidth());
            progressListener.getPageScroll().setScrollPosition(3288);
            pageView.setPageCount(24);
        } else {
            pageView.setScrollWidth(0);
            progressListener.getPageScroll().setScrollPosition(0);
            pageView.setPageCount(0);
        }
        // Every created page is given the class, the unit and the current page index computed from
        // unitIndex.
        for (LessonPage lessonPage : pages.values()) {
            lessonPage.updateStatus(classCode, unitIndex, currIndex);
        }

        // The first hint move may scroll the pager to the hint, then the flag is as it was.
        boolean b = initialScrollDone;
        initialScrollDone = false;
        moveHintTo(findUnlockedActor(currIndex));
        initialScrollDone = b;
    }
}
