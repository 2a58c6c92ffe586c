/*
 * A phone-verification row made of a background, a phone text field, a countdown label, a divider
 * and a tappable send label. Releasing the send label first runs the onSent hook, then validates
 * the phone property, not the field's text. If the number passes, it records the send time, starts
 * the cooldown and asks AccountApi to send a code. The cooldown comes from the static
 * lastSendTime, so it is shared by all instances. It resumes whenever a row joins a stage, and its
 * action is cleared when the row leaves.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class VerifyCodeField extends Group {

    public NativeTextField phoneField;
    NativeLabel countdownLabel;
    NativeLabel sendLabel;
    DisposableImage divider;
    Runnable onSent;
    public static long cooldownSeconds = 60;
    /**
     * This starts at cooldownSeconds*60*1000 = 3,600,000 ms before class load, well past the 60 s
     * cooldown, so no countdown shows at first.
     */
    public static long lastSendTime = System.currentTimeMillis() - cooldownSeconds * 60 * 1000;

    ClickListener sendListener = new ClickListener() {

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Lowering the red channel to 0.8 gives press feedback, and returning true is what
            // makes touchUp get delivered.
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1;
            // onSent runs on every release and before the checks, so it can update phone before it
            // is read.
            if (onSent != null)
                onSent.run();
            // Null or empty gives one message and fewer than 11 characters gives a format error.
            // Only the length is checked, never the content.
            if (!(phone == null || phone.length() == 0)) {
                if (phone.length() < 11) {
                    Toast2.showMessage(getStage(), "手机号格式错误");
                } else {
                    Toast2.showMessage(getStage(), "发送验证码...");
                    // The cooldown starts before the request, so it applies even when sending
                    // fails.
                    lastSendTime = System.currentTimeMillis();
                    startCountdown();
                    // A loading overlay built on sendLabel goes to the callback. Each outcome,
                    // success, server fail or error, or network failure, only shows a toast.
                    AccountApi.sendVerifyCode(phone, new NetClient.NetCallback<NetResult>(ActorUtils.createLoadingOverlay(sendLabel)) {

                        @Override
                        public void success(NetResult netResult) {
                            Toast2.showMessage(getStage(), "发送验证码成功");
                        }

                        @Override
                        public void fail(NetResult netResult) {
                            Toast2.showMessage(getStage(), netResult.getDescription());
                        }

                        @Override
                        public void failed(Throwable t) {
                            Toast2.showMessage(getStage(), "网络异常");
                        }

                        @Override
                        public void error(NetResult netResult) {
                            Toast2.showMessage(getStage(), netResult.getDescription());
                        }
                    });
                }
            } else {
                Toast2.showMessage(getStage(), "手机号不为空");
            }
        }
    };

    TextureAtlas atlas = (TextureAtlas) Assets.getInstance().get("login/img/login.atlas");
    public String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public VerifyCodeField(TextureRegion backgroundRegion, TextField.TextFieldStyle textFieldStyle, String phone) {
        DisposableImage background = new DisposableImage(backgroundRegion);
        setSize(background.getWidth(), background.getHeight());
        addActor(background);

        phoneField = new NativeTextField("", textFieldStyle);
        phoneField.setAlignment(Align.center);
        // With the fixed widths, the field spans x 20–300, the countdown starts at 318 (60 wide),
        // the divider at 390 (2 wide), and the send label at 404 (220 wide).
        phoneField.setSize(280, getHeight());
        phoneField.setPosition(20, 0);
        addActor(phoneField);

        // "30s" is only a placeholder, since startCountdown sets the real text before showing the
        // label.
        countdownLabel = new NativeLabel("30s", (NativeFont) textFieldStyle.font, new Color(0x585858FF));
        countdownLabel.setAlignment(Align.center);
        countdownLabel.setSize(60, getHeight());
        countdownLabel.setVisible(false);
        countdownLabel.setX(phoneField.getX() + phoneField.getWidth() + 18);
        addActor(countdownLabel);

        // The divider is half the row height and centred vertically.
        float dividerHeight = getHeight() * 0.5f;
        divider = new DisposableImage(DisposableImage.createSolidDrawable(new Color(0xFFAB0BFF), 2,
                (int) dividerHeight));
        divider.setPosition(countdownLabel.getX() + countdownLabel.getWidth() + 12, (getHeight() - divider.getHeight()) / 2);
        addActor(divider);

        sendLabel = new NativeLabel("获取验证码", (NativeFont) textFieldStyle.font, new Color(0x585858FF));
        sendLabel.setWidth(220);
        sendLabel.setAlignment(Align.center);
        sendLabel.setHeight(getHeight());
        sendLabel.setX(divider.getX() + divider.getWidth() + 12);
        addActor(sendLabel);
        sendLabel.addListener(sendListener);
        this.phone = phone;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Joining a stage picks up any cooldown still running from a send made elsewhere. Leaving
        // a stage clears the group's actions so the tick does not outlive the row.
        if (stage != null) {
            startCountdown();
        } else {
            clearActions();
        }
    }

    void startCountdown() {
        // The seconds left are kept as the countdown label's user object, and one repeated action
        // ticks them down once a second. For example, a send 45,200 ms ago leaves 14,800 ms, which
        // gives (14,800+999)/1000 = 15 repeats.
        if (System.currentTimeMillis() < lastSendTime + cooldownSeconds * 1000) {
            // Whole seconds round up, so 59,500 ms left gives 60. The result is capped at
            // cooldownSeconds.
            int countdown = (int) Math.min((lastSendTime + cooldownSeconds * 1000 - System.currentTimeMillis() + 999) / 1000,
                    cooldownSeconds);
            countdownLabel.setUserObject(countdown);
            countdownLabel.setVisible(true);
            countdownLabel.postText(countdown + "s");
            sendLabel.getColor().a = 0.8f;
            sendLabel.setTouchable(Touchable.disabled);
            // The action is attached to the group, not the label, so clearActions in setStage can
            // stop it.
            addAction(Actions.repeat(countdown, Actions.sequence(
                    Actions.delay(1),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            int countdown = (int) countdownLabel.getUserObject() - 1;
                            countdownLabel.postText(countdown + "s");
                            // At zero the send label is restored and the countdown is hidden, and
                            // this is the repeat's last run.
                            if (countdown > 0) {
                                countdownLabel.setUserObject(countdown);
                            } else {
                                sendLabel.getColor().a = 1;
                                sendLabel.setTouchable(Touchable.enabled);
                                countdownLabel.setVisible(false);
                            }
                        }
                    })
            )));
        } else {
            // With no cooldown left, the send label is re-enabled straight away.
            countdownLabel.setVisible(false);
            sendLabel.getColor().a = 1;
            sendLabel.setTouchable(Touchable.enabled);
        }
    }

    public void setOnSent(Runnable onSent) {
        this.onSent = onSent;
    }

}
