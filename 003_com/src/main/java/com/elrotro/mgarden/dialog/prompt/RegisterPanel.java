/*
 * Builds a stage-sized registration form as a scene2d group, with a back arrow, a background
 * panel, phone, SMS-code and password inputs that share one text style, and a register button.
 * Tapping the button checks the inputs in a fixed order and shows a toast for the first problem it
 * finds; otherwise it calls AccountApi.register. A successful registration goes on to
 * AccountApi.login with the same phone and password, but only while the panel is still on a stage.
 * A successful login stores the user data and hands the panel to the GameStage login flow. Touch
 * is disabled when the panel leaves through goBack or login, and setStage turns it back on when
 * the panel is added again.
 */
package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.Preferences;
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
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.appstore.utils.TextUtils;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.IconTextField;
import com.elrotro.mgarden.utils.widgets.Toast2;
import com.elrotro.mgarden.utils.widgets.VerifyCodeField;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * Registration form shown on a GameStage. It takes phone, SMS code and password, registers, then
 * logs in with the same credentials.
 */
public class RegisterPanel extends Group implements Disposable {
    /**
     * Transparent nine-patch image added as the first child of content, so it is drawn beneath
     * every other widget; dispose releases it together with the fonts.
     */
    DisposableImage clickBlocker;

    Group content;
    Actor backButton;
    IconTextField phoneField;
    IconTextField passwordField;

    TextureAtlas atlas;
    TextField.TextFieldStyle inputStyle;

    NativeLabel registerButton;
    /**
     * Every NativeFont that buildUi creates goes into this set so dispose can release each one;
     * because it is a set, the same font can never be listed twice.
     */
    HashSet<NativeFont> fonts = new HashSet<>();
    private VerifyCodeField codeField;

    /**
     * Lowers the red channel to 0.8 while the button is held and restores it on release. touchDown
     * must return true, or scene2d would not deliver the matching touchUp that calls goBack.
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
            goBack();
        }
    };

    /**
     * The size is set and the atlas fetched before buildUi, because buildUi places widgets from
     * getHeight() and reads every region from this atlas.
     */
    public RegisterPanel(GameStage stage) {
        setSize(stage.getWidth(), stage.getHeight());

        atlas = (TextureAtlas) Assets.getInstance().get("login/img/login.atlas");
        buildUi();
    }

    /**
     * Does nothing unless the panel is on a GameStage, since hidePanel is only reachable through
     * that cast.
     */
    public void goBack(){
        // Touch is disabled first so no further taps reach the panel while GameStage hides it.
        // setStage turns it back on when the panel is added again.
        if(getStage()!=null && getStage() instanceof GameStage){
            setTouchable(Touchable.disabled);
            ((GameStage)getStage()).hidePanel(this);
        }
    }

    /**
     * Stops at the first failing check: empty phone, phone rejected by TextUtils.isMobileNO, empty
     * code, empty password, password under 6 characters. All fields are trimmed first, so a field
     * holding only spaces counts as empty. Example: a valid phone, code "123" and password "abc12"
     * (5 characters) give the too-short toast, and no request is sent.
     */
    ClickListener registerListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1f;
            String phone = phoneField.textField.getText().trim();
            String password = passwordField.textField.getText().trim();
            // Read from the text field inside VerifyCodeField, the same field that buildUi gives
            // the code hint and the digit filter.
            String code = codeField.phoneField.getText().trim();

            if (phone.length() == 0) {
                Toast2.showMessage(getStage(), "手机号不能为空");
            } else if (!TextUtils.isMobileNO(phone)) {
                Toast2.showMessage(getStage(), "手机号格式错误");
            } else if (code.length()==0){
                Toast2.showMessage(getStage(), "验证码不能为空");
            }else if (password.length() == 0) {
                Toast2.showMessage(getStage(), "密码不能为空");
            } else if (password.length() < 6) {
                Toast2.showMessage(getStage(), "密码太短");
            } else {
                register(phone,password,code);
            }
        }
    };


    /**
     * Attaching the panel undoes the touch disable set by goBack or by a successful login.
     * Detaching it (a null stage) leaves touch as it was.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    /**
     * Positions are absolute and measured down from the top (getHeight() minus an offset). Each
     * lower widget is placed relative to the one above it: code field from phone field, password
     * from code, hint from password, button from hint. Moving the phone field therefore shifts the
     * whole column.
     */
    private void buildUi() {
        Pixmap pixmap;
        content = new Group();
        content.setSize(getWidth(), getHeight());

        // The texture copies the pixmap's pixels, so the pixmap can be disposed right after the
        // texture is built.
        pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(new Color(0x00000000));
        pixmap.fill();
        // The one-pixel nine-patch borders let the centre pixel stretch, so the image scales to
        // any size.
        clickBlocker = new DisposableImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
        pixmap.dispose();
        content.addActor(clickBlocker);
        clickBlocker.setTouchable(Touchable.disabled);
        clickBlocker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });


        // bg is added after backButton, so it is drawn over the arrow and gets touches first
        // wherever the two overlap.
        DisposableImage bg = new DisposableImage(atlas, "bg");
        bg.setPosition(213, getHeight() - 719);

        backButton = new DisposableImage(atlas, "ic_back");
        backButton.setPosition(160, getHeight() - 262);
        content.addActor(backButton);
        content.addActor(bg);

        backButton.addListener(backListener);

        NativeFont font = new NativeFont();
        font.setSize(40);
        font.setTextColor(new Color(Color.WHITE));
        font.setBold(true);
        NativeLabel label = new NativeLabel("注册", font);
        // Centred over bg and placed 80 px below the top. Example: with bg 854 wide and the label
        // 80 wide, x = 213 + (854 - 80) / 2 = 600.
        label.setPosition(bg.getX() + (bg.getWidth() - label.getWidth()) / 2, getHeight() - 80 - label.getHeight());
        content.addActor(label);
        fonts.add(font);

        NativeFont hintFont = new NativeFont();
        hintFont.setTextColor(Color.WHITE);
        hintFont.setSize(23);
        hintFont.setBold(true);

        // The two hint lines are each centred on bg, stacked 12 px below the title and then 2 px
        // apart.
        NativeLabel label1 = new NativeLabel("请输入您的手机号码。您将会收到验证身份的", hintFont, new Color(0xfffffffe));
        label1.setPosition(bg.getX() + (bg.getWidth() - label1.getWidth()) / 2, label.getY() - label1.getHeight() - 12);
        NativeLabel label2 = new NativeLabel("短息，但我们绝不会发送垃圾消息", hintFont, new Color(0xfffffffe));
        label2.setPosition(bg.getX() + (bg.getWidth() - label2.getWidth()) / 2, label1.getY() - label2.getHeight() - 2);

        content.addActor(label1);
        content.addActor(label2);

        font = new NativeFont();
        font.setSize(32);
        font.setTextColor(new Color(Color.WHITE));


        // Glyphs for the field hints and the ten digits are added to this font up front, since all
        // three inputs share it through inputStyle.
        font.appendText("请输入手机号密码1234567890");
        inputStyle = new TextField.TextFieldStyle();
        inputStyle.messageFont = font;
        inputStyle.messageFontColor = new Color(0x949494ff);
        inputStyle.font = font;
        // The cursor is 32 px tall to match the 32 px font size.
        inputStyle.cursor = DisposableImage.createSolidDrawable(Color.BROWN, 2, 32);
        inputStyle.selection = DisposableImage.createSolidDrawable(Color.GRAY, 2, 40);
        inputStyle.fontColor = new Color(0x000000ff);

        phoneField = new IconTextField(
                atlas.findRegion("ic_number"), atlas.findRegion("box_input"), inputStyle);


        phoneField.setPosition(378, getHeight() - 316 );
        // The digits-only filter and the 11-character limit mean the text reaching isMobileNO is
        // at most 11 digits.
        phoneField.textField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        phoneField.textField.setMessageText("请输入注册手机号");
        phoneField.textField.setMaxLength(11);
        content.addActor(phoneField);

        // Placed 16 px below the phone field. Each time VerifyCodeField runs the setOnSent
        // runnable, it copies the current trimmed phone text into the widget.
        codeField=new VerifyCodeField(atlas.findRegion("box_input"),inputStyle,"");
        codeField.setPosition(378,phoneField.getY()-16-codeField.getHeight());
        codeField.phoneField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        codeField.phoneField.setMessageText("请输入注册验证码");
        codeField.phoneField.setMaxLength(11);
        content.addActor(codeField);
        codeField.setOnSent(new Runnable() {
            @Override
            public void run() {
                codeField.setPhone(phoneField.textField.getText().trim());
            }
        });

        passwordField = new IconTextField(
                atlas.findRegion("ic_password"), atlas.findRegion("box_input"), inputStyle);
        passwordField.setPosition(378, codeField.getY() - 16 - passwordField.getHeight());
        // Character.isLetter follows Unicode, so letters outside A–Z pass this filter along with
        // the digits.
        passwordField.textField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.isDigit(c) || Character.isLetter(c);
            }
        });
        passwordField.textField.setPasswordCharacter('*');
        passwordField.textField.setMessageText("请输入注册密码");
        passwordField.textField.setPasswordMode(true);
        // With the 6-character minimum checked in registerListener, an accepted password is 6 to
        // 16 characters long.
        passwordField.textField.setMaxLength(16);
        content.addActor(passwordField);

        fonts.add(font);


        // label1 is reused for the password rule hint, centred 9 px under the password field. The
        // register button is then positioned from its Y.
        label1 = new NativeLabel("密码仅支持6-16位数字及英文字符", hintFont, new Color(0x949494dd));
        content.addActor(label1);
        label1.setPosition(passwordField.getX() + (passwordField.getWidth() - label1.getWidth()) / 2,
                passwordField.getY() - 9 - label1.getHeight());
        content.addActor(label1);
        fonts.add(hintFont);



        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(38);
        font.setBold(true);

        // The button is a NativeLabel with a texture background, sized 386x86 with centred text.
        // registerListener supplies its press tint and the validation.
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        labelStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background"));

        registerButton = new NativeLabel("立即注册", labelStyle);
        registerButton.setAlignment(Align.center);
        registerButton.setSize(386, 86);
        registerButton.setPosition(519, label1.getY()-registerButton.getHeight()-16);
        content.addActor(registerButton);

        fonts.add(font);
        registerButton.addListener(registerListener);



        // All widgets live in content, so the panel itself holds a single child.
        addActor(content);


        Label.LabelStyle myStyle = new Label.LabelStyle(inputStyle.font, Color.RED);
        myStyle.background = new TextureRegionDrawable(atlas.findRegion("button_background")).tint(Color.CLEAR);
        // Centred on the password field's horizontal middle and 30 px below the bottom of bg. It
        // uses the shared input font, cast back to NativeFont.
        NativeLabel notice = new NativeLabel("注册即代表同意《用户协议》", (NativeFont)inputStyle.font, new Color(0xffffffee));
        notice.setPosition(passwordField.getX() +passwordField.getWidth()/2-notice.getWidth()/2, bg.getY()-notice.getHeight()-30);
        content.addActor(notice);

        notice.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });
    }


    /**
     * The callback is built with a loading overlay on the register button. success casts the
     * result to RegisterResult. fail and error show the server's description, and failed (an
     * exception) shows a generic network toast. Login starts only if the panel is still on a stage
     * when the reply arrives.
     */
    void register(final String phone, final String password, final String code) {
        Toast2.showMessage(getStage(), "注册...");
        AccountApi.register(phone, password, code, new NetClient.NetCallback(ActorUtils.createLoadingOverlay(registerButton)) {
            @Override
            public void success(NetResult result) {
                onRegisterSuccess((UserResult.RegisterResult) result);
            }

            public void onRegisterSuccess(UserResult.RegisterResult result) {
                Toast2.showMessage(RegisterPanel.this.getStage(), "注册成功");
                final Stage s = RegisterPanel.this.getStage();
                if (s != null) {
                    login(phone, password);
                }
            }

            @Override
            public void fail(NetResult result) {
                Toast2.showMessage(RegisterPanel.this.getStage(), result.getDescription());
            }

            @Override
            public void failed(Throwable e) {
                Toast2.showMessage(RegisterPanel.this.getStage(), "网络异常");
            }

            @Override
            public void error(NetResult result) {
                Toast2.showMessage(RegisterPanel.this.getStage(), result.getDescription());
            }
        });
    }

    /**
     * Uses a new loading overlay on the button, and only success is overridden here. The user data
     * is applied only while the panel is still on a stage.
     */
    void login(final String phone, final String password) {
        //登录
        AccountApi.login(phone, password, new NetClient.NetCallback(ActorUtils.createLoadingOverlay(registerButton)) {
            @Override
            public void success(NetResult result) {
                onLoginSuccess((UserResult.LoginResult) result);
            }

            public void onLoginSuccess(UserResult.LoginResult result) {
                if (RegisterPanel.this.getStage() != null) {
                    UserInfo.init(result.getInfo());
                    // flush writes the saved phone to storage right away, so it is kept even if
                    // the app stops before the next save.
                    Preferences p = PreferenceManager.getUserPrefs();
                    p.putString("phone", phone);
                    p.flush();

                    LevelManager.getInstance().saveLevels(result);
                    LearningRegistry.getInstance().getService().mergeRankLists(result.getCh(), result.getCls());
                    // The GameStage check is needed for the casts below. Touch is disabled before
                    // onLoginSuccess so no tap reaches the panel while the stage takes it over.
                    if (RegisterPanel.this.getStage() != null && RegisterPanel.this.getStage() instanceof GameStage) {
                        RegisterPanel.this.setTouchable(Touchable.disabled);
                        ((GameStage) RegisterPanel.this.getStage()).loginFlow.setMessage(phone);
                        ((GameStage) RegisterPanel.this.getStage()).onLoginSuccess(RegisterPanel.this, ((GameStage) RegisterPanel.this.getStage()).loginFlow);

                    }
                }
            }
        });

    }

    /**
     * Each font is disposed in its own try, so an exception from one does not stop the rest.
     * Clearing the set makes a second call skip the fonts.
     */
    @Override
    public void dispose() {
        if (clickBlocker != null) {
            clickBlocker.dispose();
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
