/*
 * Runnable that runs one LogCleaner pass and sends any exception to Logger2 instead of letting it
 * escape the thread.
 */
package com.alipay.int_.do_.do_.log;

public final class LogWriteTask implements Runnable {
	
	final LogCleaner cleaner;
	
	public LogWriteTask(LogCleaner cleaner){
		this.cleaner = cleaner;
	}

	@Override
	public final void run() {
        try {
        	this.cleaner.cleanOldLogs();
        } catch (Exception e) {
        	Logger2.logThrowable(e);
        }
    }
}
