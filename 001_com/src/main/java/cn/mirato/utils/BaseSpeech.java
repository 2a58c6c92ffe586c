/*
 * Holds the installed speech component and the callback object that receives its results. init
 * installs the shared instance. getInstance falls back to a new, unstored default whenever none is
 * installed, so state set on that fallback is not kept between calls. dispose clears both the
 * callback and the installed instance. OnResult carries the options for one run and can show a
 * microphone permission prompt over the current stage.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.net.record.ResultBean;

public class BaseSpeech {
    private static BaseSpeech instance;

    /**
     * Callback for the current run; dispose clears it.
     */
    private OnResult result;

    public static final void init(BaseSpeech speech) {
        instance = speech;
    }

    public static final BaseSpeech getInstance() {
        return instance == null ? new BaseSpeech() : instance;
    }

    public void setWords(String words) {
    }

    public void setOnResult(OnResult onResult) {
        this.result = onResult;
    }

    public OnResult getOnResult() {
        return result;
    }

    public void start() {
    }

    public void start(String words) {
        start();
        setWords(words);
    }

    public void dispose() {
        result = null;
        instance = null;
    }

    /**
     * A non-static inner class, so it is created through an existing BaseSpeech, for example
     * speech.new OnResult(true).
     */
    public class OnResult {
        private float passLine;

        private ResultBean resultBean;

        private boolean playBack, ui;

        private boolean isShowPermission;

        /**
         * Measured in seconds; stays 3 unless setDuration changes it.
         */
        private float duration = 3;

        private BaseGroup permissionPrompt;

        private boolean isMark;

        public OnResult(boolean playBack, boolean ui, boolean isMark, float passLine) {
            this.playBack = playBack;
            this.ui = ui;
            this.isMark = isMark;
            this.passLine = passLine;
            isShowPermission = false;
        }

        /**
         * Defaults to showing the UI, no mark and a pass line of 6.
         */
        public OnResult(boolean playBack) {
            this(playBack, true, false, 6);
        }

        public OnResult(boolean playBack, boolean ui) {
            this(playBack, ui, false, 6);
        }

        public boolean getPlayBack() {
            return playBack;
        }

        public float getPassLine() {
            return passLine;
        }

        public boolean needUi() {
            return ui;
        }

        public boolean isMark() {
            return isMark;
        }

        public void setMark(boolean mark) {
            isMark = mark;
        }

        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        public ResultBean getResultBean() {
            return resultBean;
        }

        public void setResultBean(ResultBean resultBean) {
            this.resultBean = resultBean;
        }

        public void result(boolean success, int score) {
        }

        public boolean onError() {
            return false;
        }

        public void onPlayBackStart() {
        }

        public void onVolumeChanged(int vol) {

        }

        /**
         * Shown at most once per OnResult, since isShowPermission is never reset. The group covers
         * the current stage, starts transparent at half scale around its centre and grows in over
         * 0.3 s. Only after that are the click listener and the 3-second auto-dismiss added.
         */
        public void showPermissionPrompt() {
            if (!isShowPermission) {
                isShowPermission = true;
                BaseStage stage = BaseScreen.getScreen().currentStage();
                permissionPrompt = new BaseGroup();
                permissionPrompt.setSize(stage.getWidth(), stage.getHeight());
                permissionPrompt.setOrigin(Align.center);
                stage.addActor(permissionPrompt);
                permissionPrompt.setColor(1, 1, 1, 0);
                permissionPrompt.setScale(0.5f);
                permissionPrompt.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1, 1, 0.3f)), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        permissionPrompt.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // Clearing actions cancels the pending auto-dismiss so only this
                                // fade-out runs, and disabling touch stops a second click from
                                // starting another.
                                permissionPrompt.clearActions();
                                permissionPrompt.setTouchable(Touchable.disabled);
                                permissionPrompt.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        permissionPrompt.remove();
                                        permissionPrompt = null;
                                    }
                                })));
                            }
                        });
                        permissionPrompt.addAction(Actions.delay(3, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Same exit as a click: touch off, a 0.2 s fade, then removal and
                                // the field reset to null.
                                permissionPrompt.setTouchable(Touchable.disabled);
                                permissionPrompt.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        permissionPrompt.remove();
                                        permissionPrompt = null;
                                    }
                                })));
                            }
                        })));
                    }
                })));
                // The image is added on a later render frame, using the iOS picture on iOS and the
                // Android one on every other platform, and is centred in the group.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        BaseImage prompt = new BaseImage(Gdx.app.getType() == Application.ApplicationType.iOS ? "common/record/rgb888_mic_permission_ios.png" : "common/record/rgb888_mic_permission_android.png");
                        Base.setPosInt(prompt, permissionPrompt.getWidth() / 2, permissionPrompt.getHeight() / 2, Align.center);
                        permissionPrompt.addActor(prompt);
                    }
                });
            }
        }
    }
}
