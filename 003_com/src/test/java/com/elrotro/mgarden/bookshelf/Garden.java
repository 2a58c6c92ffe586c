package com.elrotro.mgarden.bookshelf;

import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.ServerSetting;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.HeadlessGdx;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;
import com.elrotro.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The garden as the bookshelf tests run it: the headless application, one platform service (a
 * mock on a temporary data folder; its progress is {@link #progress}), the stand-in server
 * in-process and a user registered and logged in there.
 */
class Garden {
    static LearningService service;
    static File root;
    static StubServer server;
    static final Map<String, List<Map<String, String>>> progress = new HashMap<>();

    static UserInfo user;
    static Player player;

    /** The platform's video player: a 10 s video that remembers where it was sent. */
    static class Player extends LifecycleActor {
        int seekedTo = -1;
        boolean paused;

        @Override
        public void onPause() {
            paused = true;
        }

        /** The video has played to its end. */
        void end() {
            onHide.run();
        }

        @Override
        public int getLayer() {
            return 10000;
        }

        @Override
        public void setLayer(int position) {
            seekedTo = position;
        }
    }

    /** Sets the garden up once; later calls put back what other tests replaced. */
    static synchronized void start() throws Exception {
        HeadlessGdx.start();
        if (service != null) {
            LearningRegistry.init(service);
            NetClient.setBaseUrl(server.baseUrl());
            onGdx(() -> {
                UserInfo.init(user);
                return null;
            });
            return;
        }
        root = Files.createTempDirectory("garden").toFile();
        service = mock(LearningService.class);
        when(service.getRootPath()).thenReturn(root.getPath() + File.separator);
        when(service.getDownloadDir()).thenReturn(root.getPath() + File.separator + "download" + File.separator);
        when(service.getFreeSpace()).thenReturn(1000);
        when(service.fetchRankList(org.mockito.ArgumentMatchers.anyString())).thenReturn(progress);
        when(service.getSuperManager()).thenAnswer(inv -> player = new Player());
        LearningRegistry.init(service);
        progress.put("cls", new ArrayList<>());

        server = StubServer.start(0);
        NetClient.setBaseUrl(server.baseUrl());
        String phone = "139" + (System.nanoTime() % 100000000L);
        post(ServerSetting.SEND_VERIFY_CODE, "phone", phone);
        post(ServerSetting.REGISTER, "phone", phone, "password", "secret", "code", server.verifyCode(phone));
        JSONObject info = post(ServerSetting.LOGIN, "phone", phone, "password", "secret").getJSONObject("info");
        user = new UserInfo();
        user.setUid(info.getString("uid"));
        user.setToken(info.getString("token"));
        onGdx(() -> {
            UserInfo.init(user);
            new AnalyticsTracker();
            return null;
        });
    }

    static JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path)
                .post(form.build()).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    static void completed(String lessonId) {
        Map<String, String> row = new HashMap<>();
        row.put("u_cls_id", lessonId);
        row.put("u_cls_is_comp", "1");
        progress.get("cls").add(row);
    }

    static <T> T onGdx(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        Gdx.app.postRunnable(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Acts the stage (a tenth of a second a frame) until the check holds on the render thread. */
    static void until(Stage stage, Check check) throws Exception {
        until(stage, check, () -> "");
    }

    static void until(Stage stage, Check check, Callable<String> state) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (onGdx(() -> {
                stage.act(0.1f);
                return check.ok();
            })) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out " + onGdx(state));
    }

    /** Runs the stage for a while (actions, posted work). */
    static void run(Stage stage, float seconds) throws Exception {
        for (float t = 0; t < seconds; t += 0.1f) {
            onGdx(() -> {
                stage.act(0.1f);
                return null;
            });
            Thread.sleep(10);
        }
    }

    /** A finger down and up on the middle of the actor, given to whatever is on top there. */
    static void tap(Stage stage, Actor actor) throws Exception {
        press(stage, actor, InputEvent.Type.touchDown);
        press(stage, actor, InputEvent.Type.touchUp);
    }

    /** A finger down and up at this x of the actor (its middle height), given to the actor. */
    static void tapAt(Stage stage, Actor actor, float x) throws Exception {
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            onGdx(() -> {
                Vector2 at = actor.localToStageCoordinates(new Vector2(x, actor.getHeight() / 2));
                InputEvent event = new InputEvent();
                event.setStage(stage);
                event.setType(type);
                event.setStageX(at.x);
                event.setStageY(at.y);
                actor.fire(event);
                return null;
            });
        }
    }

    static void press(Stage stage, Actor actor, InputEvent.Type type) throws Exception {
        onGdx(() -> {
            Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            Actor target = stage.hit(at.x, at.y, true);
            InputEvent event = new InputEvent();
            event.setStage(stage);
            event.setType(type);
            event.setStageX(at.x);
            event.setStageY(at.y);
            (target == null ? actor : target).fire(event);
            return null;
        });
    }

    /** The label with this text on the stage (a dialog's button), or null. */
    static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && text.contentEquals(((Label) actor).getText())) {
                return (Label) actor;
            }
            if (actor instanceof Group) {
                Label found = label((Group) actor, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                T found = find((Group) actor, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
