/*
 * Runs the class screen. The constructor records itself as the static screen, creates the async
 * executor, progress stage and shared resource manager, and adds a sound directory, plus an extra
 * one for SZ classes. playStage swaps stages on the render thread, and render then draws the
 * previous and current stage each frame, acting on them only while not paused. replay reloads the
 * current chapter and disposes its old stages once they are no longer shown. hide tears down the
 * chapter, windows, executor and static caches, then clears the static screen.
 */
package cn.mirato.utils;

import cn.mirato.stageAnim.SpineAnim;
import cn.mirato.stageAnim.StageAnim;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.elrotro.R.R;
import com.elrotro.videoPlayer.VideoPlayer;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.ChapterManager;
import com.elrotro.widget.FinishWindow;
import com.elrotro.widget.PraiseVoice;
import com.elrotro.widget.ProgressStage;
import com.elrotro.widget.TitleEffect;

public class BaseScreen implements Screen {
    private static BaseScreen screen;

    protected BaseStage currentStage, lastStage;
    protected BaseChapter currentChapter;
    protected BaseAsyncExe exe;

    private Array<Music> musics = new Array<Music>();
    private boolean paused;
    private boolean stageOrderBack;

    protected boolean finishLoading;
    protected float loadTime;
    protected ProgressStage progressStage;
    protected boolean finishResource;
    protected Resource mng;

    protected FinishWindow finishWindow;

    public BaseScreen() {
        screen = this;
        exe = new BaseAsyncExe(10);
        progressStage = new ProgressStage();
        SpineAnim.initSpineType();
        mng = Resource.getResource();
        mng.addDir(R.common.sound.class);
        if (BaseGame.EVENT.getClassType() == BaseEvent.ClassType.SZ) {
            mng.addDir(R.common.dogAssist.class);
        }
    }

    public static BaseScreen getScreen() {
        return screen;
    }

    /**
     * Disposes the previous chapter only when it has at least one stage; an empty one is simply
     * replaced.
     */
    public void setChapter(final BaseChapter chapter) {
        if (currentChapter != null && currentChapter.getStages().size != 0) {
            currentChapter.dispose();
        }
        currentChapter = chapter;
    }

    public void replay() {
        // The copy is taken before the chapter's list is cleared below, so the old stages can
        // still be reached for disposal.
        final Array<BaseStage> lastStages = new Array<BaseStage>();
        lastStages.addAll(currentChapter().getStages());
        // Disposal (GL work) runs on the render thread, 3 s later on platforms other than desktop,
        // and spares a stage while it is still drawn as the current or last stage.
        final Runnable disposeOld = new Runnable() {
            @Override
            public void run() {
                for (int i = lastStages.size - 1; i >= 0; i--) {
                    if (lastStages.get(i) != currentStage && lastStages.get(i) != lastStage) {
                        lastStages.removeIndex(i).dispose();
                    }
                }
                // Stages still shown as current or last stay in the list, and the runnable reposts
                // itself each frame until every one has been disposed.
                if (lastStages.size > 0) {
                    Gdx.app.postRunnable(this);
                }
            }
        };
        exe.submit(new AsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    Thread.sleep(3000);
                }
                Gdx.app.postRunnable(disposeOld);
                return true;
            }
        });
        // Clearing the stages, marking the chapter unloaded and calling initDb start a fresh load;
        // finishLoading and loadTime are reset alongside.
        currentChapter().getStages().clear();
        currentChapter().setIsLoad(false);
        currentChapter().initDb();
        finishLoading = false;
        loadTime = 0.81f;
    }

    public void playStage(final BaseStage stage) {
        // Posted so the swap happens on the render thread between frames, not in the middle of
        // renderStage.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // For a later stage, the old one becomes lastStage and StageAnim runs the
                // transition, with the old root's debug flag carried over to the new stage; input
                // is redirected here only for the first stage.
                if (currentStage != null) {
                    lastStage = currentStage;
                    currentStage = stage;
                    currentStage.setDebugAll(lastStage.getRoot().getDebug());
                    StageAnim.anim(lastStage, currentStage);
                } else {
                    currentStage = stage;
                    Gdx.input.setInputProcessor(currentStage);
                }
            }
        });
    }

    /**
     * Only the video player of a VideoStage is disposed; the stage itself is just dropped from
     * lastStage.
     */
    public void clearLast() {
        if (lastStage instanceof VideoStage) {
            VideoPlayer vp = ((VideoStage) lastStage).getVideo();
            if (vp != null) {
                vp.dispose();
            }
        }
        lastStage = null;
    }

    public BaseStage lastStage() {
        return lastStage;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (Gdx.app.getType() == Application.ApplicationType.Desktop && (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE))) {
            onBack(false);
        }
        renderStage(delta, false);
    }

    /**
     * Passing true lets stages act even while paused; render always passes false, so a paused
     * screen keeps drawing but stops acting. The stage drawn second appears on top: normally
     * current over last, and last over current when stageOrderBack is set.
     */
    private void renderStage(float delta, boolean pass) {
        if (stageOrderBack) {
            if (currentStage() != null) {
                if (!paused || pass) {
                    currentStage().act(delta);
                }
                currentStage().draw();
            }

            if (lastStage != null) {
                lastStage.draw();
                if (!paused || pass) {
                    lastStage.act(delta);
                }
            }
        } else {
            if (lastStage != null) {
                lastStage.draw();
                if (!paused || pass) {
                    lastStage.act(delta);
                }
            }

            if (currentStage() != null) {
                if (!paused || pass) {
                    currentStage().act(delta);
                }
                currentStage().draw();
            }
        }
    }

    public void setStageOrderBack(boolean is) {
        stageOrderBack = is;
    }

    @Override
    public void resize(int width, int height) {
        // Only the current stage's viewport follows the new size.
        if (currentStage != null) {
            currentStage.getViewport().update(width, height);
        }
    }

    @Override
    public void pause() {
        // Releases the active touch as pointer 0 so the stage does not keep a press open. Skipped
        // while no stage has been played.
        if (currentStage != null && Gdx.input.isTouched()) {
            currentStage.touchUp(Gdx.input.getX(), Gdx.input.getY(), 0, 0);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        Gdx.app.log("BaseScreen", "hide");
        currentStage = null;
        if (currentChapter != null) {
            currentChapter.dispose();
            currentChapter = null;
        }
        if (progressStage != null) {
            progressStage.dispose();
            progressStage = null;
        }
        if (finishWindow != null) {
            finishWindow.dispose();
            finishWindow = null;
        }
        exe.dispose();
        exe = null;
        SpineAnim.disposeAll();
        PraiseVoice.dispose();
        TitleEffect.dispose();
        FilterImage.disposeFilterShader();
        BaseSound.disposeAll();
        BaseSpine.disposeBatch();
        mng = null;
        Resource.getResource().dispose();
        ChapterManager.dispose();
        BaseSpeech.getInstance().dispose();
        // Must stay last: dispose clears the static screen, so getScreen returns null after hide,
        // and code that looks up the current stage through it, such as the BaseMusic constructors
        // without a stage, cannot run afterwards.
        dispose();
    }

    @Override
    public void dispose() {
        screen = null;
    }

    public void onBack(boolean force) {
    }

    public BaseChapter currentChapter() {
        return currentChapter;
    }

    @Override
    public void show() {

    }

    public BaseStage currentStage() {
        return currentStage;
    }

    /**
     * Pausing needs a current stage. It records which of the stage's musics were playing and
     * pauses only those. Resuming restarts only the recorded musics still in the stage's list, so
     * a track removed in between stays silent, and then the record is cleared. A VideoStage's
     * video is paused or played alongside.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            musics.clear();
            for (Music m : currentStage.getMusics()) {
                if (m.isPlaying()) {
                    musics.add(m);
                    m.pause();
                }
            }
            if (currentStage instanceof VideoStage) {
                ((VideoStage) currentStage).getVideo().pause();
            }
        } else {
            for (Music music : musics) {
                if (currentStage().getMusics().contains(music, false)) {
                    music.play();
                }
            }
            musics.clear();
            if (currentStage instanceof VideoStage) {
                ((VideoStage) currentStage).getVideo().play();
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    public FinishWindow getFinishWindow() {
        return finishWindow;
    }

    public BaseAsyncExe getExe() {
        return exe;
    }

    public boolean queryChapterComp(final String ch_id) {
        // Returns false outside product mode without touching the database; otherwise true when
        // the query for this user and chapter returns anything but 0.
        return BaseGame.EVENT.isProduct() && BaseDb.getInstance().queryChapterComp(BaseGame.EVENT.getUid(), ch_id) != 0;
    }
}
