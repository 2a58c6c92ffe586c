/*
 * Skips the main stage: shared resources load behind a logo video or the progress stage, then it
 * jumps straight to the chapter after config.pyLevel and runs that chapter's stages. render uses a
 * gate: the resource manager must be done, 0.8 s of load time must have passed, and one more
 * finished frame must follow. Backing out from any state closes the application instead of
 * returning to a menu.
 */
package com.elrotro.access;

import cn.mirato.utils.BaseChapter;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.elrotro.R.R;
import com.elrotro.page.PageLoader;
import com.elrotro.widget.ChapterManager;
import com.elrotro.widget.FinishWindow;
import com.elrotro.widget.ProgressStage;

import java.util.Locale;

public class MainScreen1 extends BaseScreen {

    /**
     * Null when no logo video is configured; render then goes on without waiting for it.
     */
    private LogoStage logoStage;
    private Config config;

    public MainScreen1(Config cfg) {
        config = cfg;
        mng.addDir(R.common.ui.game.class);
        mng.addDir(R.common.ui.progress.class);
        if (config.logoMp4Path != null) {
            logoStage = new LogoStage(config.logoMp4Path);
            playStage(logoStage);
        } else {
            playStage(progressStage);
        }
        // Starting just above the 0.8 s threshold lets the first load pass the gate as soon as
        // resources finish.
        loadTime = .81f;
    }

    @Override
    public void resume() {
    }

    @Override
    public void setChapter(BaseChapter chapter) {
        super.setChapter(chapter);
        // Clearing finishLoading lets render resume its loading checks for the new chapter.
        finishLoading = false;
        if (finishWindow == null) {
            finishWindow = new FinishWindow();
        }
        // A page loader loads from its start index. Otherwise the directory named by R's class
        // name, the lowercased class id, $ and the chapter id is queued.
        PageLoader pageLoader = chapter.getPageLoader();
        if (pageLoader != null) {
            pageLoader.load(pageLoader.getStartIndex());
        } else {
            mng.addDir(R.class.getName() + BaseGame.EVENT.getClassId().toLowerCase(Locale.ENGLISH) + "$" + currentChapter().getChapterId());
        }
        // Resetting to 0 gives each chapter at least 0.8 s of progress display.
        loadTime = 0;
    }

    @Override
    public void render(float delta) {
        if (!finishLoading) {
            loadTime += delta;
            // Acts only on the second frame in a row where loading is done past 0.8 s. The first
            // such frame sets finishResource, and an unfinished frame clears it.
            if (mng.update() && loadTime > .8f) {
                if (finishResource) {
                    finishResource = false;
                    if (currentChapter() != null) {
                        // isLoad is set before submitting so the chapter is queued once. The task
                        // chains the stages, plays the first one and ends loading.
                        if (!currentChapter().isLoad()) {
                            currentChapter().setIsLoad(true);
                            currentChapter().loadStage();
                            exe.submit(new AsyncTask<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    currentChapter().stageAsyncLoad();
                                    setFinish();
                                    playStage(currentChapter().getStages().first());
                                    finishLoading = true;
                                    return true;
                                }
                            });
                        }
                        // The finish window's assets load in the background once.
                        if (!finishWindow.isLoad()) {
                            finishWindow.setLoad(true);
                            exe.submit(new AsyncTask<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    finishWindow.asyncLoad();
                                    return true;
                                }
                            });
                        }
                    } else {
                        // With no chapter yet, and the logo absent or finished, the progress stage
                        // becomes current and chapter pyLevel + 1 is requested. The logo is kept
                        // as lastStage, so onBack also waits for its actions.
                        if (logoStage == null || logoStage.isFinish()) {
                            lastStage = logoStage;
                            currentStage = progressStage;
                            ChapterManager.getInstance().gotoChapter(config.pyLevel + 1);
                        }
                    }
                } else {
                    finishResource = true;
                }
            } else {
                finishResource = false;
            }
        }
        super.render(delta);
    }

    /**
     * Each stage's finish plays the next one. When the last stage finishes while still current, a
     * teacher is sent back; anyone else is shown the finish window with the score.
     */
    private void setFinish() {
        for (int i = 0; i < currentChapter().getStages().size; i++) {
            final BaseStage stage = currentChapter().getStages().get(i);
            if (i > 0) {
                BaseStage last = currentChapter().getStages().get(i - 1);
                last.setOnfinish(new Runnable() {
                    @Override
                    public void run() {
                        playStage(stage);
                    }
                });
            }
            if (i == currentChapter().getStages().size - 1) {
                stage.setOnfinish(new Runnable() {
                    @Override
                    public void run() {
                        if (currentStage() == stage) {
                            if (BaseGame.EVENT.isTeacher()) {
                                onBack(true);
                            } else {
                                currentStage().addActor(finishWindow);
                                finishWindow.show(currentChapter().getScore());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBack(boolean force) {
        // Back waits until both the current and the last stage roots have no actions running.
        if (currentStage().getRoot().getActions().size == 0 &&
                (lastStage() == null || lastStage().getRoot().getActions().size == 0)) {
            if (currentStage().onBack() || force) {
                // On the progress stage with no chapter, the app exits at once; with a chapter,
                // loading is marked finished.
                if (currentStage() instanceof ProgressStage) {
                    if (currentChapter() == null) {
                        Gdx.app.exit();
                        return;
                    } else {
                        finishLoading = true;
                    }
                } else {
                    // Otherwise a mid-chapter exit is reported, or the finish window is hidden if
                    // it is showing. After either branch the app exits.
                    if (finishWindow != null && !finishWindow.isShow()) {
                        currentChapter().exitOnMid();
                    } else if (finishWindow != null) {
                        finishWindow.hide();
                    }
                }
                Gdx.app.exit();
            }
        }
    }

    public void setLoadTime(float loadTime) {
        this.loadTime = loadTime;
    }

    @Override
    public void hide() {
        Gdx.app.log("MainScreen1", "hide");
        // Disposing here is harmless even if the logo's own timer already disposed it, since
        // LogoStage.dispose runs only once.
        if (logoStage != null) {
            logoStage.dispose();
            logoStage = null;
        }
        super.hide();
    }
}
