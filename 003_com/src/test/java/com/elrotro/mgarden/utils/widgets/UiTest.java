package com.elrotro.mgarden.utils.widgets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;

import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.stubs.server.StubServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The headless application with the app's assets, and a finger for the panels: tap, find, wait. */
public class UiTest {

    /** Starts HeadlessGdx with internal files read from src/main/assets, as the app packs them. */
    public static void start() {
        HeadlessGdx.start();
        final Files real = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> method.getName().equals("internal")
                        ? real.absolute(new File((String) args[0]).isAbsolute() ? (String) args[0]
                        : new File("src/main/assets", (String) args[0]).getAbsolutePath())
                        : method.invoke(real, args));
    }

    public static <T> T onGdx(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Waits (frames running) until the condition, checked on the libGDX thread, holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (onGdx(condition)) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }

    /** A finger down and up on the middle of the actor, through its listeners. */
    public static void tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(p.x);
            event.setStageY(p.y);
            event.setTarget(actor);
            event.setListenerActor(actor);
            for (EventListener listener : actor.getListeners().toArray(EventListener.class)) {
                listener.handle(event);
            }
        }
    }

    /** The first label under the group showing this text. */
    public static Label label(Group group, String text) {
        for (Actor actor : all(group)) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return (Label) actor;
            }
        }
        throw new AssertionError("no label " + text);
    }

    /** The characters that the labels under the group draw with a font that has no glyph for them. */
    public static String missingGlyphs(Group group) {
        StringBuilder missing = new StringBuilder();
        for (Label label : findAll(group, Label.class)) {
            for (char c : label.getText().toString().toCharArray()) {
                if (label.getStyle().font.getData().getGlyph(c) == null) {
                    missing.append(c);
                }
            }
        }
        return missing.toString();
    }

    public static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : all(group)) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static <T extends Actor> List<T> findAll(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor actor : all(group)) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
        }
        return found;
    }

    /** The texts of the toasts shown on the stage. */
    public static List<String> toasts(Stage stage) {
        List<String> texts = new ArrayList<>();
        for (Actor actor : all(stage.getRoot())) {
            if (actor instanceof Toast2) {
                texts.add(((Toast2) actor).text);
            }
        }
        return texts;
    }

    static List<Actor> all(Group group) {
        List<Actor> actors = new ArrayList<>();
        SnapshotArray<Actor> children = group.getChildren();
        for (Actor child : children) {
            actors.add(child);
            if (child instanceof Group) {
                actors.addAll(all((Group) child));
            }
        }
        return actors;
    }

    /** The stand-in server's answer to one AccountApi call. */
    static NetResult reply(Consumer<NetClient.NetCallback<NetResult>> call) throws InterruptedException {
        BlockingQueue<NetResult> replies = new ArrayBlockingQueue<>(1);
        call.accept(new NetClient.NetCallback<NetResult>(false) {
            public void success(NetResult result) {
                replies.add(result);
            }
        });
        NetResult result = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /** Registers a new phone (password "secret1") at the stand-in server, as the register panel does; returns the phone. */
    public static String registered(StubServer server) throws Exception {
        String phone = "1390000" + String.format("%04d", (int) (System.nanoTime() % 10000));
        reply(put -> AccountApi.sendVerifyCode(phone, put));
        reply(put -> AccountApi.register(phone, "secret1", server.verifyCode(phone), put));
        return phone;
    }

    /** Registers and logs in a new phone at the stand-in server, as the login panels do; returns the phone. */
    public static String loggedIn(StubServer server) throws Exception {
        String phone = registered(server);
        UserResult.LoginResult login = (UserResult.LoginResult) reply(put -> AccountApi.login(phone, "secret1", put));
        onGdx(() -> {
            UserInfo.init(login.getInfo());
            return null;
        });
        return phone;
    }
}
