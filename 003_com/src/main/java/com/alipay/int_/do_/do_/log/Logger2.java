/*
 * Appends one tagged line per call to a single log file chosen by setConfig, using static state
 * that all callers share under the class lock. log and logThrowable each build a one-entry list,
 * and writeLogs joins it after the tag and writes it out. Until setConfig supplies a non-blank
 * file name and tag, every call writes nothing.
 */
package com.alipay.int_.do_.do_.log;

import com.alipay.util.CommonUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Logger2 {
	
	private static String logDir = "";
	private static String logFileName = "";
	private static String logTag = "";
	
	public synchronized static void log(String debugInfo){
		List<String> list = new ArrayList<String>();
		list.add(debugInfo);
		writeLogs(list);
	}
	
	public synchronized static void setConfig(String logDir,String logFileName,String logTag){
		Logger2.logDir = logDir;
		Logger2.logFileName = logFileName;
		Logger2.logTag = logTag;
	}
	
	public synchronized static void logThrowable(Throwable e){
		List<String> logs = new ArrayList<String>();
		String str = "";
		if (e != null) {
			StringWriter stringWriter = new StringWriter();
			// A null throwable still writes a line that holds only the tag and an empty entry.
			e.printStackTrace(new PrintWriter(stringWriter));
			str = stringWriter.toString();
		}
		logs.add(str);
		writeLogs(logs);
	}
	
	private synchronized static void writeLogs(List<String> logs){
		if(CommonUtils.isBlank(logFileName) || CommonUtils.isBlank(logTag)){
			return;
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(logTag);
		Iterator<String> localIterator = logs.iterator();
        while (localIterator.hasNext()) {
            stringBuffer.append(", " + localIterator.next());
        }
		stringBuffer.append("\n");
		try{
			//如果日志文件夹不存在则先创建之
			File logDirFile = new File(logDir);
			// The directory and file are created on demand; any I/O failure below is silently
			// dropped.
			if(!logDirFile.exists()){
				logDirFile.mkdirs();
			}
			File logFile = new File(logDir, logFileName);
			if(!logFile.exists()){
				logFile.createNewFile();
			}
			//log的大小没有超过[50]K就追加写入
			FileWriter fileWriter = null;
            // Example: a 100-byte line on a 51,150-byte file totals 51,250, which is over 51,200,
            // so the file is truncated and restarts with just this line.
            if (((long) stringBuffer.length()) + logFile.length() <= 51200) {
            	fileWriter = new FileWriter(logFile, true);
            } else {
            	fileWriter = new FileWriter(logFile);
            }
            try {
            	fileWriter.write(stringBuffer.toString());
            	fileWriter.flush();
            } finally {
            	fileWriter.close();
            }
		}catch(Exception e){
		}
	}
}
