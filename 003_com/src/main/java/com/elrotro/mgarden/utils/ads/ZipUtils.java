/*
 * Extracts a zip archive into a directory and deletes file trees. unzip can wipe the target first,
 * and it rejects any entry whose canonical path lies outside the target. It writes files through
 * buffered streams and reports progress to a ProgressCallback. On any failure it deletes the whole
 * target directory and reports an error instead. deleteRecursively removes a tree without
 * recursion: it collects directories breadth-first and then deletes them in reverse order.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * overwrite deletes the target tree first, so files from an earlier extraction do not remain.
     * callback may be null.
     */
    public static void unzip(File zipFile, File targetDir, boolean overwrite, ProgressCallback callback) {
        if(overwrite) {
            deleteTree(targetDir);
        }
        // If the target cannot be created, onError is called and the method returns without
        // opening the archive.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            if (callback != null) {
                callback.onError("创建目录失败");
            }
            return;
        }
        String targetParent = targetDir.getAbsolutePath() + File.separator;
        ZipFile zip = null;
        long lastCallbackTime = 0;

        try {
            zip = new ZipFile(zipFile);
            // Canonical paths resolve ".." segments, so an entry named ../x resolves outside
            // canonicalParent and aborts the whole extraction.
            String canonicalTarget = targetDir.getCanonicalPath();
            String canonicalParent = canonicalTarget + File.separator;
            Enumeration<?> enZip = zip.entries();
            int entryCount = zip.size(), index = 0;
            ZipEntry entry;
            while (enZip.hasMoreElements()) {
                index++;
                entry = (ZipEntry) enZip.nextElement();
                String entryName = entry.getName();
                String unzipPath = targetParent + entryName;
                File unzipFile = new File(unzipPath);
                String canonicalEntry = unzipFile.getCanonicalPath();
                // The equality check lets entries such as "./" through; "/t/./" resolves to the
                // target "/t" itself.
                if (!canonicalEntry.startsWith(canonicalParent) && !canonicalEntry.equals(canonicalTarget)) {
                    throw new IOException("entry outside target dir: " + entryName);
                }
                // Parent directories of a file entry are created here, so archives without
                // directory entries, or with them listed after their files, still extract.
                if (!entry.isDirectory()) {
                    File parentDir = unzipFile.getParentFile();
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IOException("create dir error");
                    }
                    if (!unzipFile.exists()) {
                        unzipFile.createNewFile();
                    }
                    BufferedOutputStream bos = null;
                    InputStream inputStream = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(unzipFile));
                        inputStream = new BufferedInputStream(zip.getInputStream(entry));
                        byte[] buffer = new byte[2048];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                    } finally {
                        closeQuietly(bos);
                        closeQuietly(inputStream);
                        // report progress at most every 18 ms
                        if (callback != null && System.currentTimeMillis() - lastCallbackTime > 18) {
                            callback.onProgress(index * 1f / entryCount);
                            lastCallbackTime = System.currentTimeMillis();
                        }
                    }
                } else if (!unzipFile.exists() && !unzipFile.mkdirs()) {
                    throw new IOException("create dir error");
                }
            }
            // The final 1.0 report is sent regardless of the 18 ms throttle.
            if (callback != null) {
                callback.onProgress(1.0f);
                callback.onComplete();
            }
        } catch (Exception e) {
            // Any failure, including a rejected entry, deletes the target tree. That removes
            // partial output and also any files that were there before the call, even when
            // overwrite is false.
            deleteTree(targetDir);
            Gdx.app.log("解压失败", zipFile.getAbsolutePath() + ": " + e.toString());
            if (callback != null) {
                callback.onError("解压失败");
            }
        } finally {
            // instanceof is false while zip is still null, which happens when opening the archive
            // failed.
            if (zip instanceof Closeable) {
                closeQuietly(zip);
            }
        }
    }

    static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path counts as already deleted and returns true. Otherwise the result is whether the
     * path is gone afterwards, and any exception yields false.
     */
    public static boolean deleteRecursively(File pathfile) {
        boolean result = false;
        try {
            if (pathfile == null) {
                return true;
            }

            LinkedList<File> list = new LinkedList<File>();
            if (pathfile.exists()) {
                // 判断是文件还是目录
                if (pathfile.isFile()) { // 文件
                    pathfile.delete();
                } else if (pathfile.isDirectory()) { // 目录
                    list.add(pathfile);
                    // The list grows while this loop reads it, so directories appended below are
                    // visited as well, in breadth-first order.
                    for (int i = 0; i < list.size(); i++) {
                        File[] files = list.get(i).listFiles();
                        // listFiles returns null for directories it cannot read; they are skipped,
                        // and deleting them later fails if they are not empty.
                        if (files == null) {
                            continue;
                        }
                        for (File file : files) {
                            if (file.isFile()) { // 文件
                                file.delete();
                            } else if (file.isDirectory()) { // 目录
                                list.add(file);
                            }
                        }
                    }
                }
            }
            if (list.size() > 0) {
                // Reverse order deletes children before their parents. For root r, child d and
                // grandchild e, the list is [r, d, e] and deletion runs e, d, r, because
                // File.delete removes only empty directories.
                for (int i = list.size() - 1; i >= 0; i--) {
                    // 删除全部空目录
                    File tdir = list.get(i);
                    tdir.delete();
                }
            }
            list.clear();
            result = !pathfile.exists();
        } catch (Exception ex) {
        }
        return result;
    }

    public static void deleteTree(File zipDir) {
        deleteRecursively(zipDir);
    }

    /**
     * Only onComplete must be implemented; onProgress and onError do nothing unless they are
     * overridden.
     */
    public static abstract class ProgressCallback {
        public void onProgress(float percent) {

        }

        public abstract void onComplete();

        public void onError(String msg) {

        }
    }
}
