/*
 * Runs a single chapter chosen by index, showing the progress stage while its resources load.
 * render waits until the resource manager is done, 0.8 s of load time has passed and one more
 * finished frame follows. It then loads the chapter's stages on the executor and chains them.
 * Finishing the last stage sets chapterComplete instead of showing a window, and back then reports
 * the result and closes the application.
 */
package com.elrotro.access;

import cn.mirato.utils.BaseChapter;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.elrotro.R.R;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.ChapterManager;
import com.elrotro.widget.ProgressStage;

import java.util.Locale;

public class MainScreen2 extends BaseScreen {

    /**
     * chapterComplete is set by the last stage's finish callback and reset for each chapter.
     * finishLoading stops render's loading checks once the first stage plays.
     */
    private boolean finishLoading, chapterComplete;

    public MainScreen2(int chapterIndex) {
        playStage(progressStage);
        mng.addDir(R.common.ui.game.class);
        mng.addDir(R.common.ui.progress.class);
        // The chapter is requested right after the shared directories are queued.
        ChapterManager.getInstance().gotoChapter(chapterIndex);
    }

    @Override
    public void resume() {
    }

    @Override
    public void setChapter(BaseChapter chapter) {
        super.setChapter(chapter);
        chapterComplete = false;
        finishLoading = false;
        // The chapter's resources always come from the directory named by R's class name, the
        // lowercased class id, $ and the chapter id.
        mng.addDir(R.class.getName() + BaseGame.EVENT.getClassId().toLowerCase(Locale.ENGLISH) + "$" + currentChapter().getChapterId());
        loadTime = 0;
    }

    @Override
    public void render(float delta) {
        if (!finishLoading) {
            loadTime += delta;
            // Acts only on the second frame in a row where the manager is done and 0.8 s have
            // passed; a frame that is still loading resets the wait.
            if (mng.update() && loadTime > .8f) {
                if (finishResource) {
                    finishResource = false;
                    if (currentChapter() != null) {
                        // isLoad is set before submitting so the chapter's stages are built only
                        // once.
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
     * teacher is sent back; anyone else gets chapterComplete set.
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
                                chapterComplete = true;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBack(boolean force) {
        // Back is ignored while either stage root still has actions running.
        if (currentStage().getRoot().getActions().size == 0 &&
                (lastStage() == null || lastStage().getRoot().getActions().size == 0)) {
            if (currentStage().onBack() || force) {
                // Back from a video stage disposes it and closes the app.
                if (currentStage instanceof VideoStage) {
                    currentStage.dispose();
                    Gdx.app.exit();
                } else {
                    // On the progress stage with a chapter, loading is marked finished so render
                    // stops before the exit.
                    if (currentStage() instanceof ProgressStage) {
                        if (currentChapter() != null) {
                            finishLoading = true;
                        }
                    } else {
                        // A completed chapter reads its score and marks play as done through the
                        // event bridge; an unfinished one reports exitOnMid. Both branches then
                        // exit.
                        if (chapterComplete) {
                            currentChapter().getScore();
                            BaseGame.EVENT.setPlay(true);
                        } else {
                            currentChapter().exitOnMid();
                        }
                    }
                    Gdx.app.exit();
                }
            }
        }
    }

    @Override
    public void hide() {
        Gdx.app.log("MainScreen2", "hide");
        super.hide();
    }
}
