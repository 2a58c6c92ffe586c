package com.elrotro.mgarden.utils.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking a downloaded lesson package into the classes folder. */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Result extends ZipUtils.ProgressCallback {
        float progress;
        boolean complete;
        String error;

        @Override
        public void onProgress(float percent) {
            progress = percent;
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onError(String msg) {
            error = msg;
        }
    }

    @Before
    public void app() {
        Gdx.app = Mockito.mock(Application.class);
    }

    File zip(String... entries) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                if (!e.endsWith("/")) out.write(e.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void aLessonPackageIsUnpackedOverTheOldOne() throws Exception {
        File target = new File(tmp.getRoot(), "classes/l00rz001");
        assertTrue(new File(target, "stale").mkdirs());
        Result r = new Result();
        ZipUtils.unzip(zip("common/", "common/common.dex", "ch1/", "ch1/bg.png"), target, true, r);
        assertTrue(r.complete);
        assertEquals(1f, r.progress, 0f);
        assertArrayEquals("ch1/bg.png".getBytes("UTF-8"), Files.readAllBytes(new File(target, "ch1/bg.png").toPath()));
        assertTrue(new File(target, "common/common.dex").isFile());
        assertFalse(new File(target, "stale").exists());
    }

    @Test
    public void anEntryLeavingTheTargetFailsAndRemovesTheTarget() throws Exception {
        File target = new File(tmp.getRoot(), "out");
        Result r = new Result();
        ZipUtils.unzip(zip("a/", "a/x.txt", "../out2/evil.txt"), target, false, r);
        assertFalse(r.complete);
        assertEquals("解压失败", r.error);
        assertFalse(target.exists());
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
    }

    @Test
    public void aFileWithoutItsDirectoryEntryIsUnpacked() throws Exception {
        File target = new File(tmp.getRoot(), "out");
        Result r = new Result();
        ZipUtils.unzip(zip("dir/file.txt"), target, false, r);
        assertTrue(r.complete);
        assertArrayEquals("dir/file.txt".getBytes("UTF-8"), Files.readAllBytes(new File(target, "dir/file.txt").toPath()));
    }
}
