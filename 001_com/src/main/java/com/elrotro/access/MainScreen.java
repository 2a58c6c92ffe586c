/*
 * Shows an intro or progress stage while shared resources load, then brings up the main stage, and
 * loads and runs chapters on request. render is a per-frame state machine driven by finishLoading,
 * loadTime and finishResource. Once the resource manager is done and 0.8 s have passed, it waits
 * one more finished frame. It then builds either a chapter's stages or the main stage on the
 * executor. setFinish chains a chapter's stages together, and onBack chooses between exiting,
 * cancelling a load and returning to the main stage.
 */
package com.elrotro.access;

import cn.mirato.utils.BaseChapter;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.elrotro.R.R;
import com.elrotro.page.PageLoader;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.FinishWindow;
import com.elrotro.widget.ProgressStage;

import java.util.Locale;

public class MainScreen extends BaseScreen {

    private MainStage mainStage;
    /**
     * Held only until the main stage is built, then cleared.
     */
    private Config config;

    public MainScreen(Config cfg) {
        // With no user id on a non-desktop platform, the default logo plays and finishLoading
        // starts true, so render waits until the logo's finish callback clears it. Otherwise the
        // configured logo video, or the progress stage, shows while loading runs.
        if (BaseGame.EVENT.getUid() == null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            finishLoading = true;
            LogoStage logoStage = new LogoStage();
            playStage(logoStage);
        } else {
            if (cfg.logoMp4Path != null) {
                LogoStage logoStage = new LogoStage(cfg.logoMp4Path);
                playStage(logoStage);
            } else {
                playStage(progressStage);
            }
        }
        config = cfg;
        // The shared directories and the config's paths are queued before the first render.
        mng.addDir(R.common.mainStage.class);
        mng.addDir(R.common.ui.game.class);
        mng.addDir(R.common.ui.progress.class);
        mng.addAll(config.loadPath());
    }

    @Override
    public void resume() {
    }

    @Override
    public void setChapter(BaseChapter chapter) {
        super.setChapter(chapter);
        // The finish window is created for the first chapter and reused for later ones.
        if (finishWindow == null) {
            finishWindow = new FinishWindow();
        }
        playStage(progressStage);
        finishLoading = false;
        // A page loader loads from its start index. Otherwise a directory is queued, named by
        // joining the R class name, the lowercased class id, a $ and the chapter id, the form of a
        // nested class name.
        PageLoader pageLoader = chapter.getPageLoader();
        if (pageLoader != null) {
            pageLoader.load(pageLoader.getStartIndex());
        } else {
            mng.addDir(R.class.getName() + BaseGame.EVENT.getClassId().toLowerCase(Locale.ENGLISH) + "$" + currentChapter().getChapterId());
        }
        // Resetting loadTime keeps the progress stage on screen for at least 0.8 s.
        loadTime = 0;
    }

    @Override
    public void render(float delta) {
        // Once loading is marked finished, this block is skipped entirely.
        if (!finishLoading) {
            loadTime += delta;
            // Work starts only on the second frame in a row where the manager is done and 0.8 s
            // have passed. The first such frame only sets finishResource, and any frame that is
            // still loading clears it.
            if (mng.update() && loadTime > .8f) {
                if (finishResource) {
                    finishResource = false;
                    if (currentChapter() != null) {
                        // isLoad is set before submitting so later frames cannot queue the same
                        // chapter twice. The task loads the stages, wires their chain, plays the
                        // first one and ends the loading state.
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
                        // The finish window's assets load once in the background, alongside the
                        // chapter.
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
                        // With no chapter, the main stage is built once, config is released and
                        // the async load is submitted. Later frames wait for that load, and for
                        // any logo to finish, before moving the stage and input to the main stage.
                        if (mainStage == null) {
                            mainStage = new MainStage(config);
                            config = null;
                            exe.submit(new AsyncTask<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    mainStage.asyncLoad();
                                    return true;
                                }
                            });
                        } else {
                            if (mainStage.loadFinish() && (!(currentStage instanceof LogoStage) || ((LogoStage) currentStage).isFinish())) {
                                lastStage = currentStage;
                                currentStage = mainStage;
                                Gdx.input.setInputProcessor(mainStage);
                                finishLoading = true;
                            }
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
     * For stages s0..sn, each s(i-1) plays s(i) when it finishes. When the last stage finishes
     * while still current, a teacher is sent back; anyone else sees the finish window with the
     * chapter score. With a single stage only this last-stage rule applies.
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
        // Back is ignored while the current or previous stage root still has actions running, so
        // transitions are not cut short. After that, either the stage's own onBack or force must
        // allow it.
        if (currentStage().getRoot().getActions().size == 0 &&
                (lastStage() == null || lastStage().getRoot().getActions().size == 0)) {
            if (currentStage().onBack() || force) {
                // A video stage shown before the main stage is ready has nowhere to return to, so
                // the app exits.
                if (currentStage instanceof VideoStage && (mainStage == null || !mainStage.loadFinish())) {
                    currentStage.dispose();
                    Gdx.app.exit();
                } else {
                    // On the progress stage with no chapter, the app exits. With a chapter,
                    // marking loading finished stops render's loading checks before returning to
                    // the main stage.
                    if (currentStage() instanceof ProgressStage) {
                        if (currentChapter() == null) {
                            Gdx.app.exit();
                            return;
                        } else {
                            finishLoading = true;
                        }
                    } else {
                        // Leaving mid-chapter reports exitOnMid; if the finish window is showing,
                        // it is hidden instead.
                        if (finishWindow != null && !finishWindow.isShow()) {
                            currentChapter().exitOnMid();
                        } else if (finishWindow != null) {
                            finishWindow.hide();
                        }
                    }
                    playStage(mainStage);
                }
            }
        }
    }

    public void setLoadTime(float loadTime) {
        this.loadTime = loadTime;
    }

    @Override
    public void hide() {
        Gdx.app.log("MainScreen", "hide");
        // The main stage is disposed and dropped when the screen hides.
        if (mainStage != null) {
            mainStage.dispose();
            mainStage = null;
        }
        super.hide();
    }
}
