/*
 * Formats a byte count as megabytes with two decimals; for example, 1572864 becomes 1.50MB.
 */
package com.elrotro.mgarden.utils;

public class FileSizeUtils {

	public static String formatSize(long size) {
		return String.format("%.2fMB", size/(float)(1024*1024));
	}
}
