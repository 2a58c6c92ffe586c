/*
 * Builds a full-size form group over a GameStage that shows a message label, takes a nickname, a
 * birthday string and one of two gender choices, and sends them through AccountApi.updateUserInfo
 * on submit. The constructor lays out each widget from the background image's position and the
 * group's height, and shares one font and one text field style among the labels and fields.
 * Listener fields toggle the gender buttons, fill the birthday through the platform's text prompt,
 * close the dialog or run submit. After a successful update, submit stores the values in UserInfo
 * and switches the stage to an AnalyticsTracker channel, creating that channel first if it is
 * absent; dispose releases the overlay and the collected fonts.
 */
package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.dialog.login.CodeInputView;
import com.elrotro.mgarden.utils.ChannelFactory;
import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;
import com.elrotro.mgarden.utils.widgets.Toast2;

import java.text.SimpleDateFormat;
import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class BabyInfoDialog extends Group implements Disposable {

    /**
     * The constructor adds every NativeFont it creates here so dispose can release each one; as a
     * set, a second add of the same font is ignored.
     */
    private final HashSet<NativeFont> fonts = new HashSet<>();
    /**
     * Press feedback plus submit: touchDown dims the red channel and must return true so Scene2D
     * sends the matching touchUp to this listener. Because touchUp is overridden directly rather
     * than clicked, submit runs on every release of a press that began on the label, wherever the
     * pointer ends.
     */
    ClickListener submitListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            submit();
        }
    };
    /**
     * Shared by both buttons and both labels, so the labels carry the same names as their buttons.
     * The name of the actor holding the listener picks the branch: "boy" checks the boy button and
     * unchecks the girl one, and any other name does the reverse.
     */
    ClickListener genderListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                if (event.getListenerActor().getName().equals("boy")) {
                    boyButton.setChecked(true);
                    girlButton.setChecked(false);
                } else {
                    boyButton.setChecked(false);
                    girlButton.setChecked(true);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * The birthday field is disabled, so its text comes only from here: a click opens the platform
     * service's text prompt seeded with the current text. Whatever string is entered replaces the
     * field text unchecked, and submit parses it later; cancel leaves the field unchanged.
     */
    ClickListener birthdayListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final String text = birthdayField.getText();
            LearningRegistry.getInstance().getService().promptInput("选择宝宝生日", text, new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    birthdayField.setText(text);
                }

                @Override
                public void canceled() {

                }
            });
        }
    };
    /**
     * Same press feedback as submitListener, but the release closes the dialog instead.
     */
    ClickListener backListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            close();
        }
    };
    /**
     * Last text given to the constructor or setMessage; phoneLabel displays it.
     */
    String message;
    GameStage host;
    /**
     * Full-size image whose colour is built from the int 0, so every channel, alpha included, is
     * zero and it draws fully transparent.
     */
    private final DisposableImage overlay;
    TextureAtlas atlas;
    private final DisposableImage backButton;
    CodeInputView codeInput;
    NativeLabel phoneLabel;
    /**
     * Shared by the nickname and birthday fields.
     */
    private final TextField.TextFieldStyle textFieldStyle;
    NativeTextField nicknameField;
    private final NativeTextField birthdayField;
    /**
     * Checked state of these two buttons holds the gender choice; submit sends 1 when boyButton is
     * checked and 0 otherwise.
     */
    Button boyButton;
    Button girlButton;
    private final NativeLabel submitLabel;

    /**
     * Most y values are the group height minus a constant, measured down from the top; with a
     * height of 1080 the background sits at y 361 and the back button at 818.
     */
    public BabyInfoDialog(GameStage host, String msg) {
        message = msg;
        this.host = host;
        setSize(host.getWidth(), host.getHeight());
        overlay = new DisposableImage(
                DisposableImage.createSolidDrawable(new Color(0), (int) getWidth(), (int) getHeight())
        );
        addActor(overlay);
        // Touch is disabled on the overlay, so taps reach the actors added after it.
        overlay.setTouchable(Touchable.disabled);
        overlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
        atlas = Assets.get().load("login/img/login.atlas");
        DisposableImage dialogBackground = new DisposableImage(atlas, "bg");
        dialogBackground.setPosition(213f, getHeight() - 719f);
        backButton = new DisposableImage(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262f);
        addActor(backButton);
        // Children draw in add order, so the background is drawn over the back button wherever the
        // two overlap.
        addActor(dialogBackground);
        backButton.addListener(backListener);
        NativeFont titleFont = new NativeFont();
        titleFont.setSize(40);
        titleFont.setTextColor(new Color(Color.WHITE));
        titleFont.setBold(true);
        NativeLabel titleLabel = new NativeLabel("宝宝资料", titleFont);
        // Centering rule used throughout: x = background x + (background width − widget width) /
        // 2; a background at 213 and 1000 wide with a 160-wide label gives 633.
        titleLabel.setPosition(dialogBackground.getX() + (dialogBackground.getWidth() - titleLabel.getWidth()) / 2,
                getHeight() - 80f - titleLabel.getHeight());
        addActor(titleLabel);
        fonts.add(titleFont);
        codeInput = new CodeInputView(false);
        codeInput.setPosition(dialogBackground.getX() + (dialogBackground.getWidth() - codeInput.getWidth()) / 2,
                titleLabel.getY() - 15f - codeInput.getHeight());
        addActor(codeInput);
        NativeFont hintFont = new NativeFont();
        hintFont.setSize(32);
        hintFont.setTextColor(new Color(Color.WHITE));
        hintFont.appendText("请输入手机号密码1234567890");
        fonts.add(hintFont);
        // The label is built with placeholder digits and centred by their width before postText
        // swaps in the message, so a message of another length keeps the x computed for the
        // placeholder.
        phoneLabel = new NativeLabel("01234567890", hintFont, new Color(0xBFBFBFEE));
        phoneLabel.setPosition(dialogBackground.getX() + (dialogBackground.getWidth() - phoneLabel.getWidth()) / 2,
                codeInput.getY() - 15f - phoneLabel.getHeight());
        phoneLabel.postText(msg);
        addActor(phoneLabel);
        // The three data lines sit 80, 179 and 278 below the message label, 99 apart, and each row
        // title is placed 20 above its line's top edge.
        DisposableImage dataLine_1 = new DisposableImage(atlas.findRegion("line_data"));
        dataLine_1.setPosition(dialogBackground.getX() + (dialogBackground.getWidth() - dataLine_1.getWidth()) / 2,
                phoneLabel.getY() - 80f);
        NativeLabel nicknameTitle = new NativeLabel("宝宝昵称", hintFont, new Color(0xBFBFBFFF));
        nicknameTitle.setPosition(dialogBackground.getX() + 198,
                dataLine_1.getY() + 20f + dataLine_1.getHeight());
        addActor(nicknameTitle);
        addActor(dataLine_1);
        textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.messageFont = hintFont;
        textFieldStyle.messageFontColor = new Color(0x949494FF);
        textFieldStyle.font = hintFont;
        textFieldStyle.cursor = DisposableImage.createSolidDrawable(Color.BROWN, 2, 32);
        textFieldStyle.selection = DisposableImage.createSolidDrawable(Color.GRAY, 2, 40);
        // new Color(0xFF) reads as RGBA8888, so red, green and blue are 0 and alpha is 1: opaque
        // black text.
        textFieldStyle.fontColor = new Color(0xFF);
        nicknameField = new NativeTextField("", textFieldStyle);
        nicknameField.setAlignment(Align.right);
        nicknameField.setWidth(400);
        // The field's right edge ends 192 inside the background's right edge, mirroring the titles
        // that start 198 inside its left edge; right alignment keeps the text against that edge.
        nicknameField.setPosition(dialogBackground.getX() + dialogBackground.getWidth() - 192f - nicknameField.getWidth(),
                nicknameTitle.getY());
        nicknameField.setMessageText("请输入昵称");
        addActor(nicknameField);
        DisposableImage dataLine_2 = new DisposableImage(atlas.findRegion("line_data"));
        dataLine_2.setPosition(dialogBackground.getX() + (dialogBackground.getWidth() - dataLine_2.getWidth()) / 2,
                phoneLabel.getY() - 99f - 80f);
        NativeLabel birthdayTitle = new NativeLabel("宝宝生日", hintFont, new Color(0xBFBFBFFF));
        birthdayTitle.setPosition(dialogBackground.getX() + 198,
                dataLine_2.getY() + 20f + dataLine_2.getHeight());
        addActor(birthdayTitle);
        addActor(dataLine_2);
        birthdayField = new NativeTextField("", textFieldStyle);
        birthdayField.setAlignment(Align.right);
        birthdayField.setWidth(400);
        birthdayField.setPosition(dialogBackground.getX() + dialogBackground.getWidth() - 192f - birthdayField.getWidth(),
                birthdayTitle.getY());
        birthdayField.setMessageText("点击选择生日");
        // Disabled so typing is blocked and the value comes from birthdayListener's prompt.
        birthdayField.setDisabled(true);
        addActor(birthdayField);
        birthdayField.addListener(birthdayListener);

        DisposableImage dataLine_3 = new DisposableImage(atlas.findRegion("line_data"));
        dataLine_3.setPosition(dialogBackground.getX() + (dialogBackground.getWidth() - dataLine_3.getWidth()) / 2,
                phoneLabel.getY() - 198f - 80f);
        NativeLabel genderTitle = new NativeLabel("宝宝性别", hintFont, new Color(0xBFBFBFFF));
        genderTitle.setPosition(dialogBackground.getX() + 198,
                dataLine_3.getY() + 20f + dataLine_3.getHeight());
        addActor(genderTitle);
        addActor(dataLine_3);
        // One style for both buttons: up and down use the same unselected region, so only the
        // checked state changes the look.
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.down = new TextureRegionDrawable(atlas.findRegion("data_unselected"));
        buttonStyle.up = new TextureRegionDrawable(atlas.findRegion("data_unselected"));
        buttonStyle.checked = new TextureRegionDrawable(atlas.findRegion("data_selected"));
        boyButton = new Button(buttonStyle);
        boyButton.setName("boy");
        // The boy button starts 166 right of the gender title's right edge.
        boyButton.setPosition(genderTitle.getX() + genderTitle.getWidth() + 166,
                genderTitle.getY());
        NativeLabel boyLabel = new NativeLabel("小王子", hintFont, new Color(0xBFBFBFFF));
        boyLabel.setName("boy");
        // The label is widened by the button width plus 12 and placed at the button's x with right
        // alignment, so its text ends past the button. Added after the button and covering it, the
        // label is hit first, because a Group hit-tests children from last to first.
        boyLabel.setWidth(boyLabel.getWidth() + boyButton.getWidth() + 12f);
        boyLabel.setPosition(boyButton.getX(), genderTitle.getY());
        boyLabel.setAlignment(Align.right);
        addActor(boyButton);
        addActor(boyLabel);
        girlButton = new Button(buttonStyle);
        girlButton.setName("girl");
        // The girl button starts 50 right of the widened boy label's right edge.
        girlButton.setPosition(boyLabel.getX() + boyLabel.getWidth() + 50f,
                genderTitle.getY());
        NativeLabel girlLabel = new NativeLabel("小公主", hintFont, new Color(0xBFBFBFFF));
        girlLabel.setName("girl");
        girlLabel.setWidth(girlLabel.getWidth() + girlButton.getWidth() + 12f);
        girlLabel.setPosition(girlButton.getX(), genderTitle.getY());
        girlLabel.setAlignment(Align.right);
        addActor(girlButton);
        addActor(girlLabel);
        boyButton.addListener(genderListener);
        girlButton.addListener(genderListener);
        boyLabel.addListener(genderListener);
        girlLabel.addListener(genderListener);

        NativeFont submitFont = new NativeFont();
        submitFont.setTextColor(Color.WHITE);
        submitFont.setSize(38);
        submitFont.setBold(true);
        Label.LabelStyle submitStyle = new Label.LabelStyle(submitFont, Color.WHITE);
        submitStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        submitLabel = new NativeLabel("立即登录", submitStyle);
        submitLabel.setAlignment(Align.center);
        submitLabel.setSize(386f, 86f);
        // Fixed position rather than centred: x 519, and 697 below the top.
        submitLabel.setPosition(519f, getHeight() - 697f);
        addActor(submitLabel);
        fonts.add(submitFont);
        submitLabel.addListener(submitListener);
    }

    /**
     * Only the label text changes; its position is not recomputed for the new length.
     */
    public void setMessage(String msg) {
        message = msg;
        if (phoneLabel != null) {
            phoneLabel.postText(message);
        }
    }

    /**
     * Only acts on a GameStage. Touch is disabled first so no further taps arrive while closing.
     * setStage re-enables it on the next attach.
     */
    public void close() {
        if (getStage() != null && getStage() instanceof GameStage) {
            setTouchable(Touchable.disabled);
            ((GameStage) getStage()).closeDialog(this);
        }
    }

    /**
     * Checks run in order (nickname, birthday, gender), and the first failure shows one toast and
     * returns, so an empty string or no gender choice never reaches the network.
     */
    private void submit() {
        final String birthday = birthdayField.getText();
        final String nickname = nicknameField.getText();
        if (nickname == null || nickname.length() == 0) {
            Toast2.showMessage(getStage(), "昵称不为空");
            return;
        }
        if (birthday == null || birthday.length() == 0) {
            Toast2.showMessage(getStage(), "生日不为空");
            return;
        }
        if (!boyButton.isChecked() && !girlButton.isChecked()) {
            Toast2.showMessage(getStage(), "选择宝宝性别");
            return;
        }
        long time;
        try {
            // Expects text like "2015年03月08日", which gives that date's midnight in the default
            // time zone, in milliseconds. Unparseable text shows a toast and stops.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            time = simpleDateFormat.parse(birthday).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            Toast2.showMessage(getStage(), "生日格式不正确");
            return;
        }
        // Credentials are read from UserInfo at submit time, not when the dialog was built.
        String uid = UserInfo.get().getUid();
        String token = UserInfo.get().getToken();
        // Copied into a final local so the anonymous callback can store it after success.
        final long finalTime = time;
        final int sex = boyButton.isChecked() ? 1 : 0;
        AccountApi.updateUserInfo(uid, token, nickname, time, sex,
                new NetClient.NetCallback(ActorUtils.createLoadingOverlay(submitLabel)) {
                    @Override
                    public void success(NetResult result) {
                        // The result is cast to UpdateInfoResult; any other NetResult type would
                        // throw a ClassCastException here.
                        handleResult((UserResult.UpdateInfoResult) result);
                    }

                    public void handleResult(UserResult.UpdateInfoResult result) {
                        // If the dialog has left its stage before the reply arrives, nothing is
                        // stored and no screen switch happens.
                        if (getStage() == null) return;
                        UserInfo.get().setAlias(nickname);
                        UserInfo.get().setBirthday(finalTime);
                        // Gender is the value captured at submit time and sent to the server.
                        UserInfo.get().setSex(sex);
                        UserInfo.init(UserInfo.get());
                        // With no channel yet, one is built from the platform's channel name,
                        // recorded as both channel and mainScreen, attached to nextStage, and the
                        // switch goes to nextStage; otherwise the switch goes straight to the
                        // existing channel.
                        if (AnalyticsTracker.getInstance().channel == null) {
                            AnalyticsTracker.getInstance().channel =
                                    ChannelFactory.getChannel(LearningRegistry.getInstance().getService().getChannelName());
                            // The main screen is this channel (DataUpdateDialog goes back to it).
                            AnalyticsTracker.getInstance().mainScreen = AnalyticsTracker.getInstance().channel;
                            AnalyticsTracker.getInstance().nextStage.setChannel(AnalyticsTracker.getInstance().channel);
                            ScreenTransition.switchScreen((GameStage) getStage(), AnalyticsTracker.getInstance().nextStage, new Runnable() {
                                @Override
                                public void run() {
                                    // getStage() is evaluated when the runnable runs, so it
                                    // disposes whatever stage holds the dialog at that moment.
                                    getStage().dispose();
                                }
                            });
                        } else {
                            ScreenTransition.switchScreen((GameStage) getStage(), AnalyticsTracker.getInstance().channel, new Runnable() {
                                @Override
                                public void run() {
                                    getStage().dispose();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void setStage(Stage stage) {
        // The super call goes first so the stage is set; a null stage (removal) leaves touch as
        // close() left it.
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void dispose() {
        // Each font's failure is printed and skipped so the remaining fonts are still released;
        // clearing the set means a second dispose call releases no font twice.
        if (overlay != null) {
            overlay.dispose();
        }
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
