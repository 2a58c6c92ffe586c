package com.elrotro.mgarden.utils.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.widgets.HeadlessGdx;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Requests against a server on 127.0.0.1: each reply reaches the callback it stands for. */
public class NetClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(8);
    private volatile String lastForm;

    @Before
    public void start() throws Exception {
        HeadlessGdx.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/myt_file/gameAction_adScreen.do", 200, "{\"result\":1,\"banner_list\":[{\"id\":7,\"interval_time\":3}]}");
        reply("/refused.do", 200, "{\"result\":0,\"description\":\"no such user\"}");
        reply("/expired.do", 200, "{\"result\":-1,\"description\":\"login again\"}");
        reply("/broken.do", 500, "oops");
        reply("/files/video.mp4", 200, "0123456789");
        reply("/files/missing.mp4", 404, "");
        server.start();
        NetClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void reply(String path, int status, String body) {
        server.createContext(path, exchange -> {
            lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Records which callback ran, with what, and whether on the render thread. */
    class Recorder extends NetClient.NetCallback<NetResult> {
        private void record(String what, Object value) {
            events.add(new Object[]{what, value, Thread.currentThread() == renderThread()});
        }

        @Override public void success(NetResult result) { record("success", result); }
        @Override public void fail(NetResult result) { record("fail", result.getDescription()); }
        @Override public void error(NetResult result) { record("error", result.getDescription()); }
        @Override public void failed(Throwable t) { record("failed", t); }
    }

    private static Thread renderThread;

    private static Thread renderThread() {
        return renderThread;
    }

    private Object[] next() throws InterruptedException {
        Object[] event = (Object[]) events.poll(10, TimeUnit.SECONDS);
        assertTrue("delivered on the render thread", (Boolean) event[2]);
        return event;
    }

    @Test
    public void eachReplyReachesItsCallbackOnTheRenderThread() throws Exception {
        Gdx.app.postRunnable(() -> renderThread = Thread.currentThread());
        Map<String, String> params = Collections.singletonMap("uid", "u1");

        NetClient.get("myt_file/gameAction_adScreen.do", params, new Recorder());
        Object[] event = next();
        assertEquals("success", event[0]);
        PopupADResponse ads = (PopupADResponse) event[1];
        assertEquals(7, ads.getBanner_list().get(0).getId());
        assertEquals(3, ads.getBanner_list().get(0).getInterval_time());

        NetClient.post("refused.do", params, new Recorder());
        event = next();
        assertEquals("fail", event[0]);
        assertEquals("no such user", event[1]);
        assertEquals("uid=u1", lastForm);

        NetClient.post("expired.do", params, new Recorder());
        assertEquals("error", next()[0]);

        NetClient.post("broken.do", params, new Recorder());
        assertEquals("failed", next()[0]);
    }

    @Test
    public void downloadWritesTheFileOrReportsTheFailure() throws Exception {
        File target = new File(tmp.getRoot(), "classes/v1/v1.mp4");
        NetClient.DownloadListener2 listener = new NetClient.DownloadListener2() {
            @Override public void onComplete(Downloader.DownloadTask task, File file) { events.add(file); }
            @Override public void onFailed(Downloader.DownloadTask task, String message) { events.add("failed " + message); }
        };

        Downloader.DownloadTask task = NetClient.download(NetClient.getBaseUrl() + "files/video.mp4", target, listener);
        assertEquals(target, events.poll(10, TimeUnit.SECONDS));
        assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(task.isRunning());

        File missing = new File(tmp.getRoot(), "classes/v2/v2.mp4");
        NetClient.download(NetClient.getBaseUrl() + "files/missing.mp4", missing, listener);
        assertTrue(((String) events.poll(10, TimeUnit.SECONDS)).startsWith("failed HTTP 404"));
        assertFalse(missing.exists());
    }
}
