package com.elrotro.mgarden.dialog.prompt;

import static com.elrotro.mgarden.utils.widgets.UiTest.await;
import static com.elrotro.mgarden.utils.widgets.UiTest.find;
import static com.elrotro.mgarden.utils.widgets.UiTest.label;
import static com.elrotro.mgarden.utils.widgets.UiTest.onGdx;
import static com.elrotro.mgarden.utils.widgets.UiTest.tap;
import static com.elrotro.mgarden.utils.widgets.UiTest.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;
import com.elrotro.mgarden.utils.widgets.UiTest;
import com.elrotro.mgarden.utils.widgets.VerifyCodeField;
import com.elrotro.mgarden.video.WrappedScreen;
import com.elrotro.stubs.server.StubServer;

import net.mwplay.nativefont.NativeTextField;

import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The login stage against the stand-in server, tapped as a new user would. */
public class LoginStageTest {
    StubServer server;
    GameStage login;
    com.elrotro.mgarden.utils.widgets.GameStage channel;
    String phone = "1380000" + String.format("%04d", (int) (System.nanoTime() % 10000));

    @Before
    public void setUp() throws Exception {
        UiTest.start();
        server = StubServer.start(0);
        NetClient.setBaseUrl(server.baseUrl());
        LearningService service = mock(LearningService.class);
        // the platform's date prompt answers a birthday
        doAnswer(inv -> {
            ((Input.TextInputListener) inv.getArgument(2)).input("2019年03月08日");
            return null;
        }).when(service).promptInput(anyString(), any(), any());
        LearningRegistry.init(service);
        onGdx(() -> {
            AnalyticsTracker tracker = new AnalyticsTracker();
            tracker.nextStage = new WrappedScreen();
            channel = new com.elrotro.mgarden.utils.widgets.GameStage();
            tracker.channel = channel;
            login = new GameStage();
            login.setPersistent(true);
            tracker.trackScreen(login);
            return null;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Renders frames until the fade of a switch is over. */
    void fade() throws Exception {
        onGdx(() -> {
            for (int i = 0; i < 20; i++) {
                AnalyticsTracker.getInstance().getCurrentStage().act(0.05f);
            }
            return null;
        });
    }

    void type(com.badlogic.gdx.scenes.scene2d.ui.TextField field, String text) throws Exception {
        onGdx(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Taps "获取验证码" on the field and waits for the stand-in's SMS. */
    String sendCode(VerifyCodeField field) throws Exception {
        onGdx(() -> {
            tap(label(field, "获取验证码"));
            return null;
        });
        await("the SMS code", () -> server.verifyCode(phone) != null);
        return server.verifyCode(phone);
    }

    void tapOnGdx(com.badlogic.gdx.scenes.scene2d.Actor actor) throws Exception {
        onGdx(() -> {
            tap(actor);
            return null;
        });
    }

    /** Acts the shown stage one frame; true once the main screen shows. */
    boolean onMainScreen() {
        AnalyticsTracker.getInstance().getCurrentStage().act(0.05f);
        return AnalyticsTracker.getInstance().getCurrentStage() == channel;
    }

    @Test
    public void registerWithSmsCodeThenFillInTheBabyProfile() throws Exception {
        tapOnGdx(label(login.prompt, "注册账号"));
        RegisterPanel register = login.confirmAction;
        assertSame(login, register.getStage());
        assertNull(login.prompt.getStage());

        // empty and short entries are refused with their message, no request is sent
        tapOnGdx(register.registerButton);
        type(register.phoneField.textField, "12345");
        tapOnGdx(register.registerButton);
        type(register.phoneField.textField, phone);
        tapOnGdx(register.registerButton);
        VerifyCodeField codeField = find(register, VerifyCodeField.class);
        String code = sendCode(codeField);
        // the 60-second cooldown: the send label stays off
        assertEquals(Touchable.disabled, label(codeField, "获取验证码").getTouchable());
        type(codeField.phoneField, code);
        type(register.passwordField.textField, "abc");
        tapOnGdx(register.registerButton);
        // a wrong code is refused by the server
        type(codeField.phoneField, "000000".equals(code) ? "111111" : "000000");
        type(register.passwordField.textField, "secret1");
        tapOnGdx(register.registerButton);
        await("the refusal", () -> toasts(login).contains("验证码错误"));
        assertTrue(toasts(login).containsAll(Arrays.asList("手机号不能为空", "手机号格式错误", "验证码不能为空",
                "发送验证码成功", "密码太短")));

        type(codeField.phoneField, code);
        tapOnGdx(register.registerButton);
        await("the baby profile", () -> login.loginFlow.getStage() == login);
        assertNotNull(UserInfo.get().getToken());
        assertEquals(phone, onGdx(() -> login.loginFlow.phoneLabel.getText().toString()));

        BabyInfoDialog baby = login.loginFlow;
        tapOnGdx(label(baby, "立即登录"));
        assertTrue(toasts(login).contains("昵称不为空"));
        type(baby.nicknameField, "豆豆");
        for (NativeTextField field : UiTest.findAll(baby, NativeTextField.class)) {
            if (field != baby.nicknameField) {
                tapOnGdx(field); // the birthday: the platform prompt answers
            }
        }
        tapOnGdx(baby.boyButton);
        tapOnGdx(label(baby, "立即登录"));
        await("the main screen", this::onMainScreen);
        assertEquals("豆豆", UserInfo.get().getAlias());
        assertEquals(1, UserInfo.get().getSex());
        assertTrue(UserInfo.get().getBirthday() > 0);
    }

    /** An account registered beforehand, as the server holds it. */
    void registered(String password) throws Exception {
        CountDownLatch sent = new CountDownLatch(1), done = new CountDownLatch(1);
        AccountApi.sendVerifyCode(phone, new NetClient.NetCallback<NetResult>(false) {
            public void success(NetResult result) {
                sent.countDown();
            }
        });
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        AccountApi.register(phone, password, server.verifyCode(phone), new NetClient.NetCallback<NetResult>(false) {
            public void success(NetResult result) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void resetThePasswordThenLogInWithIt() throws Exception {
        registered("oldpass1");
        tapOnGdx(label(login.prompt, "忘记密码"));
        PhoneLoginDialog verify = login.cancelAction;
        assertSame(login, verify.getStage());
        type(verify.phoneForm.textField, phone);
        tapOnGdx(verify.nextButton);
        assertTrue(toasts(login).contains("验证码不为空"));
        type(verify.codeInput.phoneField, sendCode(verify.codeInput));
        tapOnGdx(verify.nextButton);

        ResetPasswordPage reset = login.codeService;
        assertSame(login, reset.getStage());
        type(reset.passwordField.textField, "newpass1");
        type(reset.confirmField.textField, "newpass2");
        tapOnGdx(reset.submitButton);
        assertTrue(toasts(login).contains("两次输入密码不一致"));
        type(reset.confirmField.textField, "newpass1");
        tapOnGdx(reset.submitButton);
        await("the login panel", () -> login.prompt.getStage() == login);

        // the old password is refused, the new one logs in and leaves for the main screen
        type(login.prompt.phoneField.textField, phone);
        type(login.prompt.passwordField.textField, "oldpass1");
        tapOnGdx(login.prompt.loginButton);
        await("the refusal", () -> toasts(login).contains("手机号或密码错误"));
        type(login.prompt.passwordField.textField, "newpass1");
        tapOnGdx(login.prompt.loginButton);
        await("the main screen", this::onMainScreen);
        assertNotNull(UserInfo.get().getToken());
    }
}
