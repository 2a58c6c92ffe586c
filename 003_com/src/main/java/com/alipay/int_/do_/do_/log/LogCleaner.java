/*
 * Deletes older log files from one directory after handing the newest finished file's content to a
 * record store. Today's file is always kept, and if the hand-off fails the unsent file is kept
 * too. cleanOldLogs sorts the file names and picks the target file. It saves that file's text as a
 * JSON error record built by buildErrorJson, then deletes the files that come before the cut-off
 * in sorted order.
 */
package com.alipay.int_.do_.do_.log;

import com.alipay.common.core.support.report.store.LogRecordStore;
import com.alipay.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class LogCleaner {
	
	private File logDir = null;
	private LogRecordStore logRecordStore = null;
	
	public LogCleaner(String path, LogRecordStore store) {
		this.logDir = new File(path);
		this.logRecordStore = store;
	}
	
	/**
	 * Wraps the text in a JSON object with a fixed "type" field and puts the text under "error";
	 * returns an empty string if building the object throws.
	 */
	private final static String buildErrorJson(String data) {
        String res = "";
        JSONObject json = new JSONObject();
        try {
            json.put("type", "id");
            json.put("error", data);
            res = json.toString();
        } catch (Exception e) { 
        }
        return res;
    }
	
	/**
	 * 清理死文件
	 */
	final synchronized void cleanOldLogs() throws JSONException {
        if (this.logDir != null) {
            if (!this.logDir.exists() || !this.logDir.isDirectory() || this.logDir.list().length == 0) {
                return;
            }
            List<String> fileList = new ArrayList<String>();
            String[] list = this.logDir.list();
            for (String str : list) {
                fileList.add(str);
            }
            // Sorting assumes names of the form yyyyMMdd.log, so that text order matches date
            // order and the last entry is the newest file.
            Collections.sort(fileList);
            int size = fileList.size();
            String lastFileName = fileList.get(size - 1);
            Date time = Calendar.getInstance().getTime();
            if (lastFileName.equals("" + new SimpleDateFormat("yyyyMMdd").format(time) + ".log")) {//判断当前日期的日志文件还是不是最大的那个
                if (fileList.size() < 2) {
                    return;
                }
                // Example: with three names ending in today's file, the middle file is sent; a
                // successful save then deletes the first two files, and a failed save deletes only
                // the first.
                lastFileName = fileList.get(size - 2);
                size--;
            }
            // A failed save shrinks the delete range by one, so the file just read survives for
            // the next run.
            if (!this.logRecordStore.save(buildErrorJson(FileUtils.readFileContent(this.logDir.getAbsolutePath(), lastFileName)))) {
                size--;
            }
            for (int i = 0; i < size; i++) {
                new File(this.logDir, fileList.get(i)).delete();
            }
        }
    }

}
