package com.elrotro.mgarden.dialog.prompt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.appstore.utils.TextUtils;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.ChannelFactory;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.IconTextField;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;
import com.elrotro.mgarden.utils.widgets.Toast2;

import java.util.HashMap;
import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The first panel of the login stage: phone and password login, links to register (confirm) and
 * to the password reset (cancel), and the third-party login button.
 */
public class PromptDialog extends Group implements Disposable {
    /** The stage shown while the channel is prepared; cleared once the login stage is left. */
    com.elrotro.mgarden.utils.widgets.GameStage loadingStage;

    TextureAtlas atlas;
    IconTextField phoneField;
    IconTextField passwordField;
    NativeLabel loginButton;
    HashSet<NativeFont> fonts = new HashSet<>();

    public PromptDialog(com.elrotro.mgarden.utils.widgets.GameStage stage) {
        setSize(stage.getWidth(), stage.getHeight());
        atlas = (TextureAtlas) Assets.getInstance().get("login/img/login.atlas");

        DisposableImage backdrop = new DisposableImage(DisposableImage.createSolidDrawable(new Color(0), 3, 3));
        backdrop.setSize(getWidth(), getHeight());
        backdrop.setTouchable(Touchable.disabled);
        // Any click on the backdrop closes the dialog, with no press tint.
        backdrop.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        addActor(backdrop);

        DisposableImage bg = new DisposableImage(atlas, "bg");
        bg.setPosition(213, getHeight() - 719);
        Actor backButton = new DisposableImage(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        addActor(backButton);
        addActor(bg);
        backButton.addListener(new ClickListener() {
            /** Lowering red tints the button while pressed; returning true claims the touch. */
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1.0f;
                // Closes on any release, without checking the pointer is still over the actor.
                close();
            }
        });

        NativeFont titleFont = font(40, true);
        NativeLabel title = new NativeLabel("登录", titleFont);
        title.setPosition(bg.getX() + (bg.getWidth() - title.getWidth()) / 2, getHeight() - 80 - title.getHeight());
        addActor(title);

        NativeFont inputFont = font(32, false);
        inputFont.appendText("请输入手机号密码1234567890");
        TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = inputFont;
        inputStyle.messageFontColor = new Color(0x949494ff);
        inputStyle.font = inputFont;
        inputStyle.cursor = DisposableImage.createSolidDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = DisposableImage.createSolidDrawable(Color.GRAY, 2, 40);
        inputStyle.fontColor = new Color(0x000000ff);

        phoneField = new IconTextField(atlas.findRegion("ic_number"), atlas.findRegion("box_input"), inputStyle);
        phoneField.setPosition(378, getHeight() - 276);
        phoneField.textField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        phoneField.textField.setMessageText("请输入手机号");
        phoneField.textField.setMaxLength(11);
        addActor(phoneField);

        passwordField = new IconTextField(atlas.findRegion("ic_password"), atlas.findRegion("box_input"), inputStyle);
        passwordField.setPosition(378, phoneField.getY() - 16 - passwordField.getHeight());
        passwordField.textField.setPasswordCharacter('*');
        passwordField.textField.setPasswordMode(true);
        passwordField.textField.setMessageText("请输入密码");
        passwordField.textField.setMaxLength(16);
        addActor(passwordField);

        Label.LabelStyle buttonStyle = new Label.LabelStyle(font(38, true), Color.WHITE);
        buttonStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        loginButton = new NativeLabel("立即登录", buttonStyle);
        loginButton.setAlignment(Align.center);
        loginButton.setSize(386, 86);
        loginButton.setPosition(519, passwordField.getY() - 30 - loginButton.getHeight());
        addActor(loginButton);
        // Any click on the button starts the login.
        loginButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                login();
            }
        });

        NativeFont linkFont = font(28, true);
        NativeLabel register = new NativeLabel("注册账号", linkFont, Color.WHITE);
        register.setPosition(loginButton.getX(), loginButton.getY() - 20 - register.getHeight());
        register.addListener(new ActionListener(true));
        addActor(register);
        NativeLabel forgot = new NativeLabel("忘记密码", linkFont, Color.WHITE);
        forgot.setPosition(loginButton.getRight() - forgot.getWidth(), register.getY());
        forgot.addListener(new ActionListener(false));
        addActor(forgot);
        NativeLabel registerHint = new NativeLabel("还没有账号？新用户请先注册", linkFont, new Color(0xfffffffe));
        registerHint.setPosition(bg.getX() + (bg.getWidth() - registerHint.getWidth()) / 2, register.getY() - 16 - registerHint.getHeight());
        registerHint.addListener(new ActionListener(true));
        addActor(registerHint);
        NativeLabel resetHint = new NativeLabel("用短信验证码找回密码", linkFont, new Color(0xfffffffe));
        resetHint.setPosition(bg.getX() + (bg.getWidth() - resetHint.getWidth()) / 2, registerHint.getY() - 8 - resetHint.getHeight());
        resetHint.addListener(new ActionListener(false));
        addActor(resetHint);

        NativeLabel thirdParty = new NativeLabel("微信登录", linkFont, new Color(0x7ed321ff));
        thirdParty.setPosition(bg.getX() + (bg.getWidth() - thirdParty.getWidth()) / 2, bg.getY() + 40);
        thirdParty.addListener(new ClickListener() {
            /** Lowering red tints the button while pressed; returning true claims the touch. */
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1.0f;
                // Without permission a toast notice is shown. The dialog closes in either case.
                if (!LearningRegistry.getInstance().getService().checkPermission(Gdx.app)) {
                    Toast2.showMessage(getStage(), "开发中...");
                } else if (!LearningRegistry.getInstance().getService().shareWithCallback(Gdx.app, loginCallback)) {
                    Toast2.showMessage(getStage(), "登录失败");
                }
                close();
            }
        });
        addActor(thirdParty);
    }

    private NativeFont font(int size, boolean bold) {
        NativeFont font = new NativeFont();
        font.setSize(size);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(bold);
        fonts.add(font);
        return font;
    }

    /** Switches to the stage's confirm (register) or cancel (password reset) panel. */
    class ActionListener extends ClickListener {
        final boolean confirm;

        ActionListener(boolean confirm) {
            this.confirm = confirm;
        }

        /**
         * Lowering red tints the button while pressed; returning true claims the touch so touchUp
         * arrives.
         */
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1.0f;
            // Only a GameStage handles the action. Touch is disabled first so further taps
            // cannot fire it again.
            if (!(getStage() == null || !(getStage() instanceof GameStage))) {
                setTouchable(Touchable.disabled);
                GameStage stage = (GameStage) getStage();
                stage.onPromptAction(PromptDialog.this, confirm ? stage.confirmAction : stage.cancelAction);
            }
        }
    }

    /** The prompt is the login stage's root: closing it empties the password and keeps it shown. */
    void close() {
        passwordField.textField.setText("");
    }

    /**
     * Phone and password login; the reply goes to the same callback as a third-party login's
     * (the LoginResult as JSON).
     */
    void login() {
        String phone = phoneField.textField.getText().trim();
        String password = passwordField.textField.getText().trim();
        if (phone.length() == 0) {
            Toast2.showMessage(getStage(), "手机号不能为空");
        } else if (!TextUtils.isMobileNO(phone)) {
            Toast2.showMessage(getStage(), "手机号格式错误");
        } else if (password.length() == 0) {
            Toast2.showMessage(getStage(), "密码不能为空");
        } else {
            final String loginPhone = phone;
            AccountApi.login(phone, password, new NetClient.NetCallback<UserResult.LoginResult>(ActorUtils.createLoadingOverlay(loginButton)) {
                @Override
                public void success(UserResult.LoginResult result) {
                    PreferenceManager.getUserPrefs().putString("phone", loginPhone).flush();
                    loginCallback.onResult(null, JSON.toJSONString(result));
                }

                @Override
                public void fail(UserResult.LoginResult result) {
                    Toast2.showMessage(getStage(), result.getDescription());
                }

                @Override
                public void failed(Throwable t) {
                    Toast2.showMessage(getStage(), "网络异常");
                }
            });
        }
    }

    final LearningService.MapCallback loginCallback = new LearningService.MapCallback() {
        /**
         * The reply is handled inside postRunnable, so parsing, preferences and stage changes all run
         * on the render thread.
         */
        public void onResult(HashMap<String, String> hashMap, final String s) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    // If the dialog has left its stage before the reply, the result is dropped.
                    if (getStage() != null) {
                        final UserResult.LoginResult result = JSONObject.parseObject(s, UserResult.LoginResult.class);
                        if (result == null || result.getInfo() == null) {
                            Toast2.showMessage(getStage(), "登录失败");
                            return;
                        }
                        UserInfo.init(result.getInfo());
                        LevelManager.getInstance().saveLevels(result);
                        Preferences prefs = PreferenceManager.getSettingsPrefs();
                        // The login type is set to 3 and flushed at once, so it persists.
                        prefs.putInteger("otherTypeLoginType", 3);
                        prefs.flush();
                        // Rank merging runs on the ad executor, off the render thread.
                        AdManager.executor.execute(new Runnable() {
                            public void run() {
                                LearningRegistry.getInstance().getService().mergeRankLists(result.getCh(), result.getCls());
                            }
                        });
                        // The channel stage is built once and then reused. The first time, the switch
                        // goes to nextStage, which leads on to the new stage.
                        final Stage stage = getStage();
                        if (AnalyticsTracker.getTracker().channel == null) {
                            AnalyticsTracker.getTracker().channel = ChannelFactory.getChannel(LearningRegistry.getInstance().getService().getChannelName());
                            AnalyticsTracker.getTracker().mainScreen = AnalyticsTracker.getTracker().channel;
                            AnalyticsTracker.getTracker().nextStage.setChannel(AnalyticsTracker.getTracker().channel);
                            // Once the transition ends, the old stage is disposed and loadingStage is
                            // cleared.
                            ScreenTransition.switchScreen((com.elrotro.mgarden.utils.widgets.GameStage) stage, AnalyticsTracker.getTracker().nextStage, new Runnable() {
                                public void run() {
                                    stage.dispose();
                                    loadingStage = null;
                                }
                            });
                            // Returning here stops a second screen switch.
                            return;
                        }
                        ScreenTransition.switchScreen((com.elrotro.mgarden.utils.widgets.GameStage) stage, AnalyticsTracker.getTracker().channel, new Runnable() {
                            public void run() {
                                stage.dispose();
                                loadingStage = null;
                            }
                        });
                    }
                }
            });
        }
    };

    /** Touch comes back on whenever the dialog is added again (the actions disable it). */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void dispose() {
        for (NativeFont font : fonts) {
            try {
                font.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fonts.clear();
    }
}
