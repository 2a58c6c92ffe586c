package com.elrotro.mgarden.dialog.prompt;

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
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.IconTextField;
import com.elrotro.mgarden.utils.widgets.Toast2;
import com.elrotro.mgarden.utils.widgets.VerifyCodeField;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * Phone and SMS code, step one of a password reset: the checked phone and code go to the login
 * stage's reset page (codeService), which sends them with the new password.
 */
public class PhoneLoginDialog extends Group implements Disposable {
    TextureAtlas atlas;
    IconTextField phoneForm;
    VerifyCodeField codeInput;
    NativeLabel nextButton;
    HashSet<NativeFont> fonts = new HashSet<>();

    public PhoneLoginDialog(com.elrotro.mgarden.utils.widgets.GameStage stage) {
        setSize(stage.getWidth(), stage.getHeight());
        atlas = (TextureAtlas) Assets.getInstance().get("login/img/login.atlas");

        DisposableImage backdrop = new DisposableImage(DisposableImage.createSolidDrawable(new Color(0), 3, 3));
        backdrop.setSize(getWidth(), getHeight());
        backdrop.setTouchable(Touchable.disabled);
        // Closes the owning dialog on a completed click.
        backdrop.addListener(new ClickListener() {
            @Override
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
        // Back button. It dims red to 0.8 while pressed, and touchDown returns true so touchUp
        // arrives. Any release closes the dialog.
        backButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8F;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1.0F;
                close();
            }
        });

        NativeFont titleFont = font(40, true);
        NativeLabel title = new NativeLabel("找回密码", titleFont);
        title.setPosition(bg.getX() + (bg.getWidth() - title.getWidth()) / 2, getHeight() - 80 - title.getHeight());
        addActor(title);

        NativeFont inputFont = font(32, false);
        inputFont.appendText("请输入手机号验证码获取1234567890s");
        TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = inputFont;
        inputStyle.messageFontColor = new Color(0x949494ff);
        inputStyle.font = inputFont;
        inputStyle.cursor = DisposableImage.createSolidDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = DisposableImage.createSolidDrawable(Color.GRAY, 2, 40);
        inputStyle.fontColor = new Color(0x000000ff);

        phoneForm = new IconTextField(atlas.findRegion("ic_number"), atlas.findRegion("box_input"), inputStyle);
        phoneForm.setPosition(378, getHeight() - 316);
        phoneForm.textField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        phoneForm.textField.setMessageText("请输入手机号");
        phoneForm.textField.setMaxLength(11);
        addActor(phoneForm);

        codeInput = new VerifyCodeField(atlas.findRegion("box_input"), inputStyle, "");
        codeInput.setPosition(378, phoneForm.getY() - 16 - codeInput.getHeight());
        codeInput.phoneField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        codeInput.phoneField.setMessageText("请输入验证码");
        codeInput.phoneField.setMaxLength(6);
        // Hands the phone field's current text to the code input view.
        codeInput.setOnSent(new Runnable() {
            @Override
            public void run() {
                codeInput.setPhone(phoneForm.textField.getText());
            }
        });
        addActor(codeInput);

        Label.LabelStyle buttonStyle = new Label.LabelStyle(font(38, true), Color.WHITE);
        buttonStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));
        nextButton = new NativeLabel("下一步", buttonStyle);
        nextButton.setAlignment(Align.center);
        nextButton.setSize(386, 86);
        nextButton.setPosition(519, codeInput.getY() - 60 - nextButton.getHeight());
        addActor(nextButton);
        // Login button. touchDown returns true so touchUp arrives. Any release runs the checks.
        nextButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8F;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1.0F;
                String phone = phoneForm.textField.getText();
                String verify = codeInput.phoneField.getText();
                // Checks run in order: empty phone, phone format, empty code, code shorter than 4.
                // Longer codes pass. The reset page takes phone and code only on a login stage,
                // and verify switches to it.
                if ((phone == null) || (phone.length() == 0)) {
                    Toast2.showMessage(getStage(), "手机号不为空");
                    return;
                }
                if (!TextUtils.isMobileNO(phone)) {
                    Toast2.showMessage(getStage(), "手机号格式错误");
                    return;
                }
                if ((verify == null) || (verify.length() == 0)) {
                    Toast2.showMessage(getStage(), "验证码不为空");
                } else if (verify.length() < 4) {
                    Toast2.showMessage(getStage(), "验证码格式错误");
                } else {
                    if ((getStage() != null) && ((getStage() instanceof GameStage))) {
                        ((GameStage) getStage()).codeService.setPhoneAndCode(phone, verify);
                        ((GameStage) getStage()).verify(PhoneLoginDialog.this, ((GameStage) getStage()).codeService);
                    }
                }
            }
        });
    }

    private NativeFont font(int size, boolean bold) {
        NativeFont font = new NativeFont();
        font.setSize(size);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(bold);
        fonts.add(font);
        return font;
    }

    /** Back to the login stage's first panel. */
    void close() {
        if (getStage() instanceof GameStage) {
            setTouchable(Touchable.disabled);
            ((GameStage) getStage()).showPanel(this, ((GameStage) getStage()).prompt);
        }
    }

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
