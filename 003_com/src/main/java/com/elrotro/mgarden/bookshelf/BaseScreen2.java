package com.elrotro.mgarden.bookshelf;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.GuideOverlay;
import com.elrotro.mgarden.utils.widgets.PageView;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;
import com.elrotro.mgarden.utils.widgets.TintButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the bookshelf screens of one class code (lesson map, lesson pages, video courses). On
 * entering it loads the code's class or video list through ClassManager, then the user's progress,
 * and offers the common runtime update when the list says there is one. It follows the progress
 * notices of SqljetDatabaseOpenHelper while it lives.
 */
public class BaseScreen2 extends GameStage implements Observer {
    protected Assets assets = Assets.getInstance();
    protected TextureAtlas atlas;
    protected TextureAtlas levelAtlas;
    /** What the screen lays its lessons on; a map that scrolls sideways unless a pager replaces it. */
    protected Group contentRoot = new Group();
    protected ClassCode classCode;
    protected ClassCode category;
    /** The lesson cards in lesson order; cards and buttons are the same list. */
    protected Array<LessonCard> buttons = new Array<LessonCard>();
    protected Array<LessonCard> cards = buttons;
    protected PageView pageView;
    protected Map<String, List<Map<String, String>>> progressInfo;
    protected Map<String, List<Map<String, String>>> userProgress;
    protected HashMap<String, ClassResult.VideoInfo> videoInfoMap;
    protected boolean pendingReload;
    protected int unitIndex;
    protected GuideOverlay guideOverlay;

    private boolean ready;
    private boolean built;
    private boolean stateRestored;
    private boolean guideDone;
    private boolean disposed;
    private Runnable exitAction;
    private Actor overlay;

    public BaseScreen2(ClassCode code) {
        classCode = code;
        category = code;
        addActor(contentRoot);
        contentRoot.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float min = Math.min(0, getWidth() - contentRoot.getWidth());
                contentRoot.setX(Math.max(min, Math.min(0, contentRoot.getX() + deltaX)));
            }
        });
        SqljetDatabaseOpenHelper.getInstance().addObserver(this);
    }

    @Override
    public void onEnter() {
        if (!built) {
            built = true;
            buildUi();
        }
        super.onEnter();
        showGuide();
        if (guideOverlay != null) {
            addActor(guideOverlay);
        }
        loadClassData();
    }

    /** Builds the parts that stay for the screen's life; runs on the first entry only. */
    public void buildUi() {
    }

    /** Loads the class or video list (cached first, then the server's) and shows what it holds. */
    protected void loadClassData() {
        if (classCode.type == ClassManager.ContentType.video) {
            ClassManager.getInstance().loadVideoList(classCode, onRenderThread(new Runnable() {
                @Override
                public void run() {
                    onShow();
                    loadComplete();
                }
            }));
        } else {
            ClassManager.getInstance().loadClassList(classCode, onRenderThread(new Runnable() {
                @Override
                public void run() {
                    if (!stateRestored && UserInfo.get() != null) {
                        stateRestored = true;
                        restoreState();
                    }
                    loadProgressAsync();
                    loadComplete();
                    checkCommonUpdate();
                }
            }));
        }
    }

    private Runnable onRenderThread(final Runnable run) {
        return new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // a list that comes after the screen is left is not shown
                        if (!disposed) {
                            run.run();
                        }
                    }
                });
            }
        };
    }

    /** Shows the update of the common lesson runtime when the class list offers one. */
    protected void checkCommonUpdate() {
        ClassResult.CommonInfo common = ClassManager.getInstance().getCommonInfo();
        if (common != null && (common.getZip_update() == 1 || common.getDex_update() == 1)
                && (overlay == null || overlay.getStage() == null)) {
            new DataUpdateDialog(this);
        }
    }

    /** Reads the user's progress off the render thread, then sets each lesson card's state. */
    protected void loadProgressAsync() {
        ClassManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UserInfo.get() != null) {
                    progressInfo = LearningRegistry.getInstance().getService().fetchRankList(UserInfo.get().getUid());
                }
                final int unlockSize = computeStars(progressInfo, classCode);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        for (LessonCard card : cards) {
                            card.updateState(classCode, progressInfo, unlockSize);
                        }
                    }
                });
            }
        });
    }

    /**
     * The highest lesson number of this class code that the progress marks complete: lessons up
     * to one past it are open.
     */
    protected int computeStars(Map<String, List<Map<String, String>>> progress, ClassCode code) {
        int max = 0;
        List<Map<String, String>> rows = progress == null ? null : progress.get("cls");
        if (rows != null) {
            for (Map<String, String> row : rows) {
                String id = row.get("u_cls_id");
                if (id != null && id.length() > 3 && id.toUpperCase().contains(code.name())
                        && "1".equals(row.get("u_cls_is_comp"))) {
                    try {
                        max = Math.max(max, Integer.parseInt(id.substring(id.length() - 3)));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return max;
    }

    /** The 0-based page of the next lesson to learn. */
    protected int computePageIndex(int unitIndex, ClassCode code) {
        return Math.max(0, Math.min(unitIndex, 35));
    }

    /** Restores what the user chose for this class code; runs once the class list is there. */
    protected void restoreState() {
    }

    /** Sets the lesson states of the pages or cards from the class list and progress. */
    protected void layoutCards() {
        loadProgressAsync();
    }

    protected void initPages() {
        layoutCards();
    }

    protected void clearPages() {
    }

    public boolean isReady() {
        return ready;
    }

    protected void loadComplete() {
        ready = true;
    }

    protected boolean isAnimating() {
        return pageView != null && pageView.isAnimating();
    }

    /** Locked while a modal (the runtime update) is up. */
    protected boolean isLocked() {
        return overlay != null && overlay.getStage() != null;
    }

    /** "l00" + code + the 3-digit number, e.g. l00lo001. */
    protected String buttonName(int number) {
        return "l00" + classCode.name().toLowerCase() + (number < 10 ? "00" : number < 100 ? "0" : "") + number;
    }

    /** Lays the backgrounds over the whole stage, the first one lowest. */
    protected void setupLayout(String... backgrounds) {
        for (String path : backgrounds) {
            DisposableImage background = new DisposableImage(path);
            background.setSize(getWidth(), getHeight());
            addActor(background);
        }
    }

    /** Tiles the backgrounds side by side; the content is as wide as all of them. */
    protected void loadBackgrounds(String... paths) {
        float x = 0;
        for (String path : paths) {
            DisposableImage tile = new DisposableImage((Texture) assets.get(path));
            tile.setSize(tile.getWidth() * getHeight() / tile.getHeight(), getHeight());
            tile.setX(x);
            contentRoot.addActorAt(0, tile);
            x += tile.getWidth();
        }
        contentRoot.setSize(Math.max(x, getWidth()), getHeight());
    }

    /** Puts the hint character ("remind") over the target, playing "idle". */
    protected void showHint(String animPath, Actor target) {
        AnimationGroup remind = new AnimationGroup(animPath);
        remind.setName("remind");
        remind.playAnimation("idle", true);
        contentRoot.addActor(remind);
        moveHintTo(target);
    }

    protected void moveHintTo(Actor target) {
        Actor remind = getRoot().findActor("remind");
        if (remind != null && target != null) {
            remind.setPosition(target.getX() + (target.getWidth() * target.getScaleX() - remind.getWidth()) / 2,
                    target.getY() + target.getHeight() * target.getScaleY() * 0.7f);
        }
    }

    // ------------ the back button; onExit releases the screen once it is left

    protected void setupBackButton(TextureAtlas atlas, Runnable onExit) {
        exitAction = onExit;
        TintButton back = new TintButton(atlas.findRegion("ic_back"));
        back.setName("back");
        back.setPosition(getSidePadding() + 20, getHeight() - back.getHeight() - 20);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });
        addActor(back);
    }

    protected void addBackButton(TextureAtlas atlas, Runnable onExit) {
        setupBackButton(atlas, onExit);
    }

    protected void loadAtlas(TextureAtlas atlas, Runnable onExit) {
        setupBackButton(atlas, onExit);
    }

    protected void playIntro(TextureAtlas atlas, Runnable onExit) {
        setupBackButton(atlas, onExit);
    }

    @Override
    public void onBack() {
        final Runnable onExit = exitAction;
        ScreenTransition.switchScreen(this, screen, new Runnable() {
            @Override
            public void run() {
                onHide();
                if (onExit != null) {
                    onExit.run();
                } else {
                    dispose();
                }
            }
        });
    }

    // ------------ guide and modal overlays

    protected void showGuide() {
    }

    protected boolean isGuideDone() {
        return guideDone;
    }

    public void addOverlay(Actor dim, Actor dialog) {
        overlay = dialog;
        addActor(dim);
        addActor(dialog);
    }

    protected boolean needsWhiteOverlay() {
        return true;
    }

    // ------------ progress notices and release

    /** A progress notice ("update_class") reloads the lesson states. */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof SqljetDatabaseOpenHelper && "update_class".equals(data)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadProgressAsync();
                }
            });
        }
    }

    protected void releaseClassResources() {
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this);
        progressInfo = null;
        userProgress = null;
        videoInfoMap = null;
        guideDone = true;
    }

    protected void releaseClassData() {
        releaseClassResources();
    }

    protected void disposeResources() {
        releaseClassResources();
    }

    @Override
    public void dispose() {
        disposed = true;
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this);
        super.dispose();
    }
}
