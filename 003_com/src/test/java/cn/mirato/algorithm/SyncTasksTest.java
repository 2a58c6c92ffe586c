package cn.mirato.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.mirato.algorithm.sync.ClassProgressSyncTask;
import cn.mirato.algorithm.sync.LogSyncManager;
import cn.mirato.algorithm.sync.MarketWheatSyncTask;
import cn.mirato.algorithm.sync.StudyLogUploadTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.files.FileHandle;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The three upload tasks on a real garden.db against a local HTTP server. */
public class SyncTasksTest {
    static final String OK = "{\"result\":1}";
    static final String REFUSED = "{\"result\":0,\"description\":\"refused\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    HttpServer server;
    final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
    volatile String reply = OK;
    /** Runs while a request waits for its reply. */
    volatile Runnable beforeReply = () -> { };
    Preferences user;
    SqlJetDb db;

    Application prevApp = Gdx.app;
    Files prevFiles = Gdx.files;
    String prevBase = NetClient.getBaseUrl();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Map<String, String> form = new HashMap<>();
            form.put("path", ex.getRequestURI().getPath());
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) form.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
            }
            posts.add(form);
            beforeReply.run();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        NetClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        Files files = Mockito.mock(Files.class);
        Mockito.when(files.getExternalStoragePath()).thenReturn(tmp.getRoot().getPath());
        Gdx.files = files;
        user = new HeadlessPreferences(new FileHandle(new File(tmp.getRoot(), "user")));
        user.putString("uid", "u1").putString("token", "tk");
        Application app = Mockito.mock(Application.class);
        Mockito.when(app.getPreferences("user")).thenReturn(user);
        Mockito.doAnswer(inv -> { ((Runnable) inv.getArgument(0)).run(); return null; })
                .when(app).postRunnable(Mockito.any(Runnable.class));
        Gdx.app = app;
        SqljetDatabaseOpenHelper.helper = null;
        db = SqljetDatabaseOpenHelper.getHelper();
    }

    @After
    public void tearDown() throws Exception {
        Gdx.app = prevApp;
        Gdx.files = prevFiles;
        NetClient.setBaseUrl(prevBase);
        server.stop(0);
        db.close();
        SqljetDatabaseOpenHelper.helper = null;
    }

    void insert(String table, Object... fieldsAndValues) throws Exception {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) row.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        db.beginTransaction(SqlJetTransactionMode.WRITE);
        db.getTable(table).insertByFieldNames(row);
        db.commit();
    }

    List<String> column(String table, String field) throws Exception {
        synchronized (Object.class) { // the tasks' lock: a success callback may still be writing
            List<String> values = new ArrayList<>();
            db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
            ISqlJetCursor c = db.getTable(table).open();
            if (!c.eof()) do { values.add(c.getString(field)); } while (c.next());
            c.close();
            db.commit();
            return values;
        }
    }

    void coins(long... amounts) throws Exception {
        for (int i = 0; i < amounts.length; i++) {
            insert("ch_coin", "uid", "u1", "u_cls_id", "c1", "u_ch_id", "h" + i, "u_time", 1000L + i, "u_ch_coin", amounts[i]);
        }
    }

    @Test
    public void coinsWithoutValueAreDroppedAndTheOthersUploadedAndDeleted() throws Exception {
        coins(5, 0, 7, 0, 0, 3);
        new MarketWheatSyncTask().run();

        Map<String, String> post = posts.poll(5, TimeUnit.SECONDS);
        assertEquals("/myt_wheat/wheatAction_uploadMarketWheat.do", post.get("path"));
        assertEquals("u1", post.get("uid"));
        JSONArray sent = JSON.parseObject(post.get("data")).getJSONArray("cls_coin");
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) amounts.add(sent.getJSONObject(i).getString("u_ch_coin"));
        assertEquals(List.of("5", "7", "3"), amounts);
        assertEquals(List.of(), column("ch_coin", "u_time"));
    }

    @Test
    public void refusedUploadLeavesTheRows() throws Exception {
        reply = REFUSED;
        coins(5, 0, 7);
        new MarketWheatSyncTask().run();

        assertTrue(posts.poll(5, TimeUnit.SECONDS) != null);
        assertEquals(List.of("1000", "1002"), column("ch_coin", "u_time"));
    }

    @Test
    public void studyLogsOfTheLoggedInUserOnlyAreUploadedAndDeleted() throws Exception {
        insert("rec_class", "play_id", "p1", "uid", "u1", "u_cls_id", "c1", "u_be_start_time", 10L, "u_be_end_time", 20L, "u_cls_study_time", 10L);
        insert("rec_class", "play_id", "p2", "uid", "u2", "u_cls_id", "c1", "u_be_start_time", 10L, "u_be_end_time", 30L, "u_cls_study_time", 20L);
        insert("rec_ch", "play_id", "p1", "uid", "u1", "u_cls_id", "c1", "u_ch_id", "h1", "u_be_start_time", 11L);
        insert("rec_ch", "play_id", "p2", "uid", "u2", "u_cls_id", "c1", "u_ch_id", "h1", "u_be_start_time", 12L);
        insert("rec_wrong", "play_id", "p2", "uid", "u2", "u_cls_id", "c1", "u_ch_id", "h1", "study_id", "s1");
        insert("rec_wrong", "play_id", "p1", "uid", "u1", "u_cls_id", "c1", "u_ch_id", "h1", "study_id", "s1", "u_study_wrong_times", 2L);
        new StudyLogUploadTask("u1").run();

        Map<String, String> post = posts.poll(5, TimeUnit.SECONDS);
        assertEquals("/myt_das/gradeMarketAction_uploadClassStudyLog.do", post.get("path"));
        JSONObject data = JSON.parseObject(post.get("data"));
        assertEquals("20", data.getJSONArray("cls").getJSONObject(0).getString("u_be_end_time"));
        assertEquals(1, data.getJSONArray("cls").size());
        assertEquals("p1", data.getJSONArray("ch").getJSONObject(0).getString("play_id"));
        assertEquals(1, data.getJSONArray("ch").size());
        assertEquals("2", data.getJSONArray("errs").getJSONObject(0).getString("u_ch_wrong_times"));
        assertEquals(1, data.getJSONArray("errs").size());
        for (String table : new String[]{"rec_class", "rec_ch", "rec_wrong"}) {
            assertEquals(table, List.of("u2"), column(table, "uid"));
        }
    }

    @Test
    public void flaggedProgressOfTheUserIsUploadedAndMarkedSynced() throws Exception {
        insert("update_class", "uid", "u1", "u_cls_id", "c1", "u_cls_total_time", 60L, "is_need_sync", 1L);
        insert("update_class", "uid", "u1", "u_cls_id", "c2", "is_need_sync", 0L);
        insert("update_class", "uid", "u2", "u_cls_id", "c1", "is_need_sync", 1L);
        insert("update_ch", "uid", "u1", "u_cls_id", "c1", "u_ch_id", "h1", "u_ch_score_highest", 90L, "is_need_sync", 1L);
        new ClassProgressSyncTask("u1").run();

        Map<String, String> post = posts.poll(5, TimeUnit.SECONDS);
        assertEquals("/myt_das/gradeMarketAction_updateClassProgress.do", post.get("path"));
        JSONObject data = JSON.parseObject(post.get("data"));
        assertEquals(1, data.getJSONArray("cls").size());
        assertEquals("60", data.getJSONArray("cls").getJSONObject(0).getString("u_cls_total_time"));
        assertEquals("90", data.getJSONArray("ch").getJSONObject(0).getString("u_ch_score_highest"));
        assertEquals(List.of("0", "0", "1"), column("update_class", "is_need_sync"));
        assertEquals(List.of("0"), column("update_ch", "is_need_sync"));
    }

    @Test
    public void progressChangedWhileItsUploadWaitsStaysFlagged() throws Exception {
        insert("update_class", "uid", "u1", "u_cls_id", "c1", "u_cls_total_time", 60L, "modification_time", 10L, "is_need_sync", 1L);
        beforeReply = () -> {
            try {
                db.beginTransaction(SqlJetTransactionMode.WRITE);
                ISqlJetCursor row = db.getTable("update_class").open();
                row.updateByFieldNames(Map.of("u_cls_total_time", 120L, "modification_time", 20L));
                row.close();
                db.commit();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        new ClassProgressSyncTask("u1").run();

        assertEquals("60", JSON.parseObject(posts.poll(5, TimeUnit.SECONDS).get("data")).getJSONArray("cls").getJSONObject(0).getString("u_cls_total_time"));
        assertEquals(List.of("1"), column("update_class", "is_need_sync"));
    }

    @Test
    public void nothingIsSentWithoutTokenOrForAnotherUser() throws Exception {
        coins(5);
        insert("update_class", "uid", "u2", "u_cls_id", "c1", "is_need_sync", 1L);
        insert("rec_class", "play_id", "p1", "uid", "u2", "u_cls_id", "c1", "u_be_start_time", 10L);
        new ClassProgressSyncTask("u2").run();
        new StudyLogUploadTask("u2").run();
        user.putString("token", "");
        new MarketWheatSyncTask().run();

        assertNull(posts.poll(1, TimeUnit.SECONDS));
        assertEquals(List.of("1000"), column("ch_coin", "u_time"));
    }

    /** The main listener, once a user is logged in, registers the sync and starts its timer. */
    @Test
    public void theMainListenerStartsTheSyncThatNotificationsAndTheTimerRun() throws Exception {
        LearningService service = Mockito.mock(LearningService.class);
        Mockito.when(service.isLoggedIn()).thenReturn(true);
        LearningRegistry.init(service);
        Gdx.gl = Mockito.mock(GL20.class);
        new AnalyticsTracker().render();
        java.lang.reflect.Field timer = LogSyncManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            coins(5);
            SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
            assertEquals("/myt_wheat/wheatAction_uploadMarketWheat.do", posts.poll(5, TimeUnit.SECONDS).get("path"));
            awaitNoCoins();
            insert("ch_coin", "uid", "u1", "u_cls_id", "c1", "u_ch_id", "h9", "u_time", 2000L, "u_ch_coin", 7L);
            assertEquals("the timer's first run", "/myt_wheat/wheatAction_uploadMarketWheat.do", posts.poll(15, TimeUnit.SECONDS).get("path"));
            awaitNoCoins();
        } finally {
            SqljetDatabaseOpenHelper.getInstance().deleteObserver(LogSyncManager.getInstance());
            ((Timer) timer.get(LogSyncManager.getInstance())).cancel();
        }
    }

    /** The reply, and the deletion it brings, come after the server has the request. */
    void awaitNoCoins() throws Exception {
        for (int i = 0; i < 50 && !column("ch_coin", "u_time").isEmpty(); i++) Thread.sleep(100);
        assertEquals(List.of(), column("ch_coin", "u_time"));
    }
}
