/*
 * Copies preset class content bundled with the app into local storage the first time it runs, and
 * again whenever a bundled preset is newer. startPresetSync starts one background thread that
 * reads preset/preset.xml as XML Properties. For each key, the thread unzips preset/<key>.zip into
 * rootPath/classes/<key> with unzipTo. It does this when no config has been recorded yet, or when
 * the bundled zip_version is higher than the recorded one. Only after a successful unzip does it
 * write the config into Preferences, and it sets finished once the thread ends.
 */
package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PresetLoader {
    /**
     * Set on the first call so later calls return at once. finished turns true in the worker's
     * finally block however the thread ends, including when there is no preset file.
     */
    static boolean started = false;
    public static boolean finished = false;

    /**
     * 启动预加载功能
     */
    public static void startPresetSync() {
        if (started)
            return;
        started = true;

        new Thread() {
            public void run() {
                try {
                    FileHandle presetFileHandle = Gdx.files.internal("preset" + File.separator + "preset.xml");
                    Preferences sPrefs = PreferenceManager.getInstance().getSettingsPrefs();

                    // 判断预加载配置文件是否存在
                    if (presetFileHandle.exists()) {
                        Properties prop = new Properties();
                        // Each property key names a bundled zip, and its value is a
                        // gzip-compressed JSON config that carries an integer zip_version.
                        prop.loadFromXML(presetFileHandle.read());
                        for (Object presetKey : prop.keySet()) {
                            // The common preset is recorded in the separate "class" preferences
                            // file. Unlike the per-class entries, it is stored after
                            // decompression, which is why the comparison below parses the stored
                            // string directly.
                            if (presetKey.equals("common")) {
                                Preferences classPrefs = Gdx.app.getPreferences("class");
                                String appClassConfig = com.elrotro.mgarden.utils.GzipUtils.decompress(prop.getProperty("common"));
                                if (!classPrefs.contains("common")) {//尚未记录预加载配置
                                    InputStream classPresetInput = Gdx.files.internal("preset" + File.separator + "common" + ".zip").read();    //打开本地预加载文件
                                    if (unzipTo(classPresetInput, new File(com.elrotro.mgarden.utils.platform.LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator + presetKey))) {//解压预加载文件到本地目录
                                        classPrefs.putString("common", appClassConfig);
                                        classPrefs.flush();
                                    }
                                } else {
                                    JSONObject appConfigJSON = JSONObject.parseObject(appClassConfig);
                                    // Re-extracts only when the bundled version is strictly
                                    // greater. For example, bundled 3 over stored 2 re-extracts,
                                    // while equal versions are skipped. The record is written only
                                    // after unzipTo succeeds, so a failed extraction is tried
                                    // again on the next run.
                                    if (appConfigJSON.getInteger("zip_version") > JSONObject.parseObject(classPrefs.getString("common")).getInteger("zip_version")) {
                                        InputStream classPresetInput = Gdx.files.internal("preset" + File.separator + "common" + ".zip").read();    //打开本地预加载文件
                                        if (unzipTo(classPresetInput, new File(com.elrotro.mgarden.utils.platform.LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator + presetKey))) {//解压预加载文件到本地目录
                                            classPrefs.putString("common", appClassConfig);
                                            classPrefs.flush();
                                        }
                                    }
                                }
                                continue;
                            }
                            // Keys are matched by substring in this order, so a key containing
                            // "l00ma" selects MA. A key matching none of the patterns keeps RZ.
                            ClassCode classCode = ClassCode.RZ;
                            if (("" + presetKey).contains("l00en")) {
                                classCode = ClassCode.EN;
                            } else if (("" + presetKey).contains("l00lo")) {
                                classCode = ClassCode.LO;
                            } else if (("" + presetKey).contains("l00rz")) {
                                classCode = ClassCode.RZ;
                            } else if (("" + presetKey).contains("l00ma")) {
                                classCode = ClassCode.MA;
                            } else if (("" + presetKey).contains("l00py")) {
                                classCode = ClassCode.PINYIN;
                            }
                            Preferences classPrefs = PreferenceManager.getInstance().getClassPrefs(classCode);
                            // Per-class records store the raw compressed property value, so the
                            // version check below decompresses both the bundled value and the
                            // stored value before comparing them.
                            if (!classPrefs.contains("" + presetKey)) {//尚未记录预加载配置
                                InputStream classPresetInput = Gdx.files.internal("preset" + File.separator + presetKey + ".zip").read();    //打开本地预加载文件
                                if (unzipTo(classPresetInput, new File(com.elrotro.mgarden.utils.platform.LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator + presetKey))) {//解压预加载文件到本地目录
                                    classPrefs.putString("" + presetKey, prop.getProperty("" + presetKey));
                                    classPrefs.flush();
                                }
                            } else {
                                JSONObject appConfigJSON = JSONObject.parseObject(com.elrotro.mgarden.utils.GzipUtils.decompress(prop.getProperty("" + presetKey)));
                                if (appConfigJSON.getInteger("zip_version") > JSONObject.parseObject(com.elrotro.mgarden.utils.GzipUtils.decompress(classPrefs.getString("" + presetKey))).getInteger("zip_version")) {
                                    InputStream classPresetInput = Gdx.files.internal("preset" + File.separator + presetKey + ".zip").read();    //打开本地预加载文件
                                    if (unzipTo(classPresetInput, new File(com.elrotro.mgarden.utils.platform.LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator + presetKey))) {//解压预加载文件到本地目录
                                        classPrefs.putString("" + presetKey, prop.getProperty("" + presetKey));
                                        classPrefs.flush();
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Only IOException is caught here. Any other exception ends the thread, but
                    // the finally block still sets finished.
                    e.printStackTrace();
                } finally {
                    finished = true;
                }
            }
        }.start();
    }

    /**
     * 将zip文件流解压到指定目录
     *
     * @return boolean 解压成功
     */
    public static boolean unzipTo(InputStream zipIn, File unzipRoot) {
        // Returns true only after every entry has been written. It returns false if the target
        // folder cannot be made, if a parent folder or directory entry cannot be created, if the
        // dex rename fails, or if any exception occurs. Early returns still go through the finally
        // block, so the streams get closed.
        boolean result = false;
        ZipInputStream zin = null;
        OutputStream out = null;

        if (unzipRoot.exists() || unzipRoot.mkdirs()) {//目标文件夹不存在则创建文件夹
            String staringPath = unzipRoot.getAbsolutePath();
            try {
                // 创建解压缩流
                zin = new ZipInputStream(zipIn);
                ZipEntry entry = null;
                byte[] buffer = new byte[4096];
                while ((entry = zin.getNextEntry()) != null) {
                    if (!entry.isDirectory()) {
                        File unzipedFile = new File(staringPath + File.separator + entry.getName());
                        // Parent folders are created here, so archives without directory
                        // entries, or with them listed after their files, still unpack.
                        if (!unzipedFile.getParentFile().exists() && !unzipedFile.getParentFile().mkdirs()) {
                            return false;
                        }
                        if (!unzipedFile.exists()) {
                            unzipedFile.createNewFile();
                        }

                        // The out field is reused for every file entry. Reads from zin stop at the
                        // end of the current entry, so the copy loop writes exactly one file
                        // before out is closed.
                        out = new BufferedOutputStream(new FileOutputStream(unzipedFile));
                        int len = 0;
                        while (-1 != (len = zin.read(buffer))) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        out.close();

                        // Once written, a file named common-ios.dex is renamed to common.dex in
                        // the same folder. If the rename fails, the whole unzip returns false.
                        if (unzipedFile.getName().equals("common-ios.dex")) {
                            if (!unzipedFile.renameTo(new File(unzipedFile.getParentFile(), "common.dex")))
                                return false;
                        }
                    } else {
                        File unzipedFile = new File(staringPath + File.separator + entry.getName());
                        if (!unzipedFile.exists() && !unzipedFile.mkdirs()) {
                            return false;
                        }
                    }
                }
                result = true;
            } catch (Exception e) {
                // 解压失败时返回false
            } finally {
                // Closing zin also closes the zipIn stream the caller passed in.
                if (zin != null) {
                    try {
                        zin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
