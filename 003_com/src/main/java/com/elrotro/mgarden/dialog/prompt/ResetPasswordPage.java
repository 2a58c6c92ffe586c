/*
 * Builds a scene2d page where the user enters a new password twice, checks both entries locally,
 * and then sends the phone number, password and stored code through AccountApi.resetPassword. The
 * constructor lays out every actor from the login atlas and creates its own NativeFonts, which it
 * records so that dispose can free them along with the generated backdrop texture. setPhoneAndCode
 * has to be called before submitting, because the submit listener passes the stored phone and
 * submit reads the stored code. Navigation goes through GameStage.switchPage: the back button goes
 * to previousPage and a successful request goes to nextPage. Each switch disables touch, and
 * setStage turns it back on when the page is attached to a stage again.
 */
package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.IconTextField;
import com.elrotro.mgarden.utils.widgets.Toast2;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ResetPasswordPage extends Group implements Disposable {
    /**
     * This is the only texture the page creates itself, and dispose frees it.
     */
    Texture blankTexture;
    DisposableImage backdrop;
    /**
     * Every NativeFont made in the constructor is added here so dispose can release it; because
     * this is a set, adding the same font twice stores it once.
     */
    HashSet<NativeFont> fonts = new HashSet<>();

    TextureAtlas atlas;
    Actor backButton;
    TextField.TextFieldStyle inputStyle;
    IconTextField passwordField;
    IconTextField confirmField;
    NativeLabel submitButton;
    /**
     * Both stay null until setPhoneAndCode runs; phone is read when the submit listener fires, and
     * code is read when submit builds the request.
     */
    String phone, code;

    ClickListener backListener = new ClickListener() {
        // touchDown returns true so this listener keeps the touch and receives touchUp; the red
        // channel drops to 0.8 as pressed feedback and goes back to 1 on release.
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        // touchUp is overridden without calling super, so ClickListener's clicked handling is
        // bypassed and goBack runs on every release, including a release outside the button.
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1.0f;
            goBack();
        }
    };
    ClickListener submitListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1.0f;
            String password = passwordField.textField.getText();
            String confirm = confirmField.textField.getText();
            // The checks stop at the first failure: the password is checked before the
            // confirmation, and equality is tested only once both are at least 6 characters long
            // (the fields cap input at 16). For example, "abc12" fails as too short, while
            // "abc123" against "abc124" reaches the mismatch message.
            if (password.length() == 0) {
                Toast2.showMessage(getStage(), "密码不能为空");
            } else if (password.length() < 6) {
                Toast2.showMessage(getStage(), "密码太短");
            } else if (confirm.length() == 0) {
                Toast2.showMessage(getStage(), "密码不能为空");
            } else if (confirm.length() < 6) {
                Toast2.showMessage(getStage(), "密码太短");
            } else if (!password.equals(confirm)) {
                Toast2.showMessage(getStage(), "两次输入密码不一致");
            } else {
                // At this point confirm equals password, so either value could be sent.
                submit(phone, confirm);
            }
        }
    };

    /**
     * Positions below are measured down from getHeight() because scene2d's y axis points up; for
     * example, the back button at getHeight() - 262 sits 262 units below the top edge.
     */
    public ResetPasswordPage(Stage sideDialog) {
        setSize(sideDialog.getWidth(), sideDialog.getHeight());

        // transparent full-screen backdrop built from a 3x3 nine-patch
        Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        // With 1-pixel borders on every side of a 3x3 image, the nine-patch stretches only the
        // centre pixel to cover the whole page.
        pm.setColor(new Color(0x00000000));
        pm.fill();
        blankTexture = new Texture(pm);
        NinePatch ninePatch = new NinePatch(blankTexture, 1, 1, 1, 1);
        // The Texture constructor has already uploaded the pixmap's pixels, so the pixmap can be
        // freed immediately.
        pm.dispose();
        backdrop = new DisposableImage(new NinePatchDrawable(ninePatch));
        backdrop.setSize(getWidth(), getHeight());
        backdrop.setTouchable(Touchable.disabled);
        addActor(backdrop);
        backdrop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });

        atlas = (TextureAtlas) Assets.getInstance().get("login/img/login.atlas");
        DisposableImage bg1 = new DisposableImage(atlas, "bg");
        bg1.setPosition(213, getHeight() - 719);
        backButton = new DisposableImage(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        addActor(backButton);
        addActor(bg1);
        backButton.addListener(backListener);

        NativeFont font2 = new NativeFont();
        font2.setSize(40);
        font2.setTextColor(new Color(Color.WHITE));
        font2.setBold(true);
        NativeLabel title = new NativeLabel("找回密码（重置密码）", font2);
        // The title is centred over bg1 with x = bg1.x + (bg1 width - title width) / 2, and its
        // top sits 80 units below the page top.
        title.setPosition(bg1.getX() + (bg1.getWidth() - title.getWidth()) / 2, getHeight() - 80 - title.getHeight());
        addActor(title);
        fonts.add(font2);

        NativeFont normal1 = new NativeFont();
        normal1.setTextColor(Color.WHITE);
        normal1.setSize(23);
        normal1.setBold(true);
        // Read as RGBA8888, 0xFFFFFFFE is white with alpha 254/255.
        NativeLabel tip1 = new NativeLabel("我们将绝对保密您的个人信息", normal1, new Color(0xFFFFFFFE));
        tip1.setPosition(bg1.getX() + (bg1.getWidth() - tip1.getWidth()) / 2, title.getY() - tip1.getHeight() - 12);
        NativeLabel tip2 = new NativeLabel("仅用于青禾账户管理", normal1, new Color(0xFFFFFFFE));
        tip2.setPosition(bg1.getX() + (bg1.getWidth() - tip2.getWidth()) / 2, tip1.getY() - tip2.getHeight() - 2);
        addActor(tip1);
        addActor(tip2);

        NativeFont input = new NativeFont();
        input.setSize(32);
        input.setTextColor(new Color(Color.WHITE));
        // pre-load the glyphs used by the input fields
        input.appendText("请输入手机号密码1234567890");

        inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = input;
        inputStyle.messageFontColor = new Color(0x949494FF);
        inputStyle.font = input;
        // The 2x32 cursor matches the input font's size of 32.
        inputStyle.cursor = DisposableImage.createSolidDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = DisposableImage.createSolidDrawable(Color.GRAY, 2, 40);
        // Color(int) reads 255 as the RGBA8888 value 0x000000FF, which is opaque black.
        inputStyle.fontColor = new Color(255);

        // Both fields share inputStyle and therefore the same input font; password mode draws each
        // character as '*'.
        passwordField = new IconTextField(atlas.findRegion("ic_password"), atlas.findRegion("box_input"), inputStyle);
        passwordField.setPosition(378, getHeight() - 326);
        passwordField.textField.setPasswordCharacter('*');
        passwordField.textField.setMessageText("请输入密码");
        passwordField.textField.setPasswordMode(true);
        passwordField.textField.setMaxLength(16);
        addActor(passwordField);

        confirmField = new IconTextField(atlas.findRegion("ic_password"), atlas.findRegion("box_input"), inputStyle);
        // This field sits 27 units below the password field: its y is the password field's y,
        // minus the gap, minus its own height.
        confirmField.setPosition(378, passwordField.getY() - 27 - confirmField.getHeight());
        confirmField.textField.setPasswordCharacter('*');
        confirmField.textField.setMessageText("请再次输入密码");
        confirmField.textField.setPasswordMode(true);
        confirmField.textField.setMaxLength(16);
        addActor(confirmField);

        fonts.add(input);
        // Alpha 0xDD makes this grey hint slightly translucent; it is centred under confirmField,
        // 9 units below it.
        NativeLabel tip3 = new NativeLabel("密码仅支持6-16位数字及英文字符", normal1, new Color(0x949494DD));
        addActor(tip3);
        tip3.setPosition(confirmField.getX() + (confirmField.getWidth() - tip3.getWidth()) / 2, confirmField.getY() - tip3.getHeight() - 9);

        addActor(tip3);
        fonts.add(normal1);

        NativeFont submitFont = new NativeFont();
        submitFont.setTextColor(Color.WHITE);
        submitFont.setSize(38);
        submitFont.setBold(true);
        // The background is the atlas button region, so setSize(386, 86) stretches that region,
        // and Align.center keeps the text centred inside it.
        Label.LabelStyle submitStyle = new Label.LabelStyle(submitFont, Color.WHITE);
        submitStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        submitButton = new NativeLabel("完    成", submitStyle);
        submitButton.setAlignment(Align.center);
        submitButton.setSize(386, 86);
        submitButton.setPosition(519, getHeight() - 611);
        addActor(submitButton);
        fonts.add(submitFont);
        submitButton.addListener(submitListener);
    }

    /**
     * Nothing else in the page sets these fields, so this call must come before the submit button
     * is used.
     */
    public void setPhoneAndCode(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    /**
     * This does nothing unless the page is on a GameStage. Touch is disabled first so that further
     * taps are ignored during the switch; setStage enables it again when the page is next added to
     * a stage.
     */
    public void goBack() {
        if (getStage() != null && getStage() instanceof GameStage) {
            setTouchable(Touchable.disabled);
            ((GameStage) getStage()).switchPage(this, ((GameStage) getStage()).previousPage);
        }
    }

    /**
     * The null checks cover a call made before the constructor has created the fields.
     */
    public void clearInputs() {
        if (passwordField != null) {
            passwordField.textField.setText("");
        }
        if (confirmField != null) {
            confirmField.textField.setText("");
        }
    }

    /**
     * Shows a pending toast and then sends the request; a loading overlay built for submitButton
     * is passed to the callback's constructor.
     */
    void submit(String phone, String password) {
        Toast2.showMessage(getStage(), "请求...");
        AccountApi.resetPassword(phone, password, code, new NetClient.NetCallback<NetResult>(
                ActorUtils.createLoadingOverlay(submitButton)) {
            @Override
            public void success(NetResult data) {
                Toast2.showMessage(getStage(), "请求成功...");
                if (getStage() == null || getStage() == null) {
                    return;
                }
                // The inputs are cleared before leaving so they are empty if the page is shown
                // again; touch is then disabled, as in goBack, and the page switches to nextPage.
                if (getStage() instanceof GameStage) {
                    clearInputs();
                    setTouchable(Touchable.disabled);
                    ((GameStage) getStage()).switchPage(ResetPasswordPage.this,
                            ((GameStage) getStage()).nextPage);
                }
            }

            @Override
            public void fail(NetResult result) {
                // fail and error both show the description from the returned NetResult; failed
                // receives a Throwable instead of a result and shows a fixed network-error
                // message.
                Toast2.showMessage(getStage(), result.getDescription());
            }

            @Override
            public void failed(Throwable t) {
                Toast2.showMessage(getStage(), "网络异常");
            }

            @Override
            public void error(NetResult data) {
                Toast2.showMessage(getStage(), data.getDescription());
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        // Attaching the page to a stage undoes the touch disabling done by goBack and the success
        // callback; detaching it (stage is null) leaves touchability unchanged.
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void dispose() {
        // Each font is disposed inside its own try, so one failure is logged and the remaining
        // fonts are still freed; clearing the set afterwards keeps a second dispose call from
        // reaching these fonts again.
        for (NativeFont nf : fonts) {
            try {
                nf.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The atlas is fetched from Assets and is not disposed here; only the texture generated in
        // the constructor is.
        if (blankTexture != null) {
            blankTexture.dispose();
        }
        fonts.clear();
    }
}
