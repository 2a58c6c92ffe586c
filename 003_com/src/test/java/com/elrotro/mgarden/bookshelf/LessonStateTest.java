package com.elrotro.mgarden.bookshelf;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.bookshelf.LessonCard.DownloadState;
import com.elrotro.mgarden.utils.StringBytesCodec;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.GameStage;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A lesson page's state from pay, files and progress; unlock by index and by the parent lock. */
public class LessonStateTest {
    static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        Garden.start();
        root = Garden.root;
    }

    static void onGdx(Runnable job) throws Exception {
        FutureTask<Void> task = new FutureTask<>(job, null);
        Gdx.app.postRunnable(task);
        task.get(10, TimeUnit.SECONDS);
    }

    static ClassResult.ClassInfo lesson(String id, int pay, int update) {
        ClassResult.ClassInfo info = new ClassResult.ClassInfo();
        info.setPkg_name("com.elrotro." + id);
        info.setIs_pay(pay);
        info.setZip_url("http://127.0.0.1/" + id + ".zip");
        info.setDex_update(update);
        ClassManager.getInstance().getClassMap(ClassCode.PINYIN).put(id, info);
        return info;
    }

    static void install(String id) {
        File dex = new File(root, "classes/" + id + "/" + id + ".dex");
        dex.getParentFile().mkdirs();
        try {
            dex.createNewFile();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Map<String, List<Map<String, String>>> completed(String... ids) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> row = new HashMap<>();
            row.put("u_cls_id", id);
            row.put("u_cls_is_comp", "1");
            rows.add(row);
        }
        Map<String, List<Map<String, String>>> progress = new HashMap<>();
        progress.put("cls", rows);
        return progress;
    }

    @Test
    public void stateFollowsPayFilesAndProgress() throws Exception {
        onGdx(() -> {
            GameStage stage = new GameStage();
            BaseScreen2 screen = new BaseScreen2(ClassCode.EN);
            try {
                lesson("l00py001", 1, 0);
                install("l00py001");
                lesson("l00py002", 1, 1);
                install("l00py002");
                lesson("l00py003", 1, 0);
                lesson("l00py004", 1, 0);
                lesson("l00py005", 0, 0);
                lesson("l00py006", 0, 0);
                AnalyticsTracker.getInstance().getPaidClasses().add("L00PY006");
                install("l00py004");
                // l00en001 and l00en002 done (a MA row does not count): lessons up to 3 are open
                Map<String, List<Map<String, String>>> progress = completed("l00en001", "l00en002", "l00ma009");
                progress.get("cls").add(new HashMap<>(Map.of("u_cls_id", "l00en007", "u_cls_is_comp", "0")));
                int unlock = screen.computeStars(progress, ClassCode.EN);
                assertEquals(2, unlock);

                String[] expected = {"BUY_DOWNLOAD_UNLOCK_LATEST", "BUY_DOWNLOAD_UNLOCK_NOLATEST", "BUY_UNDOWNLOAD_UNLOCK",
                        "BUY_DOWNLOAD_LOCK", "UNBUY", "BUY_UNDOWNLOAD_LOCK", "NOT_CAN_DOWNLOAD"};
                for (int i = 0; i < expected.length; i++) {
                    LessonPage page = new LessonPage(stage, "l00py00" + (i + 1), ClassCode.PINYIN, null);
                    page.refresh(ClassCode.PINYIN, progress, unlock);
                    assertEquals("l00py00" + (i + 1), DownloadState.valueOf(expected[i]), page.getState());
                }

                // the parent lock opens by its bits alone: bit 4 is lesson 5's (here lesson 3 closes, 5 opens)
                Gdx.app.getPreferences("isPrntLockOpen").putBoolean(UserInfo.get().getUid() + "PINYIN", true).flush();
                Gdx.app.getPreferences("lock").putString("PINYIN" + UserInfo.get().getUid(),
                        StringBytesCodec.getInstance().fromBytes(new byte[]{1 << 4, 0})).flush();
                lesson("l00py005", 1, 0);
                LessonPage third = new LessonPage(stage, "l00py003", ClassCode.PINYIN, null);
                third.refresh(ClassCode.PINYIN, progress, unlock);
                assertEquals(DownloadState.BUY_UNDOWNLOAD_LOCK, third.getState());
                LessonPage fifth = new LessonPage(stage, "l00py005", ClassCode.PINYIN, null);
                fifth.refresh(ClassCode.PINYIN, progress, unlock);
                assertEquals(DownloadState.BUY_UNDOWNLOAD_UNLOCK, fifth.getState());
            } finally {
                Gdx.app.getPreferences("isPrntLockOpen").clear();
                Gdx.app.getPreferences("isPrntLockOpen").flush();
                screen.dispose();
            }
        });
    }
}
