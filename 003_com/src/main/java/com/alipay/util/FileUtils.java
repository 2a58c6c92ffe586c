/*
 * Reads a UTF-8 text file and returns its lines joined with no separator.
 */
package com.alipay.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
	public static String readFileContent(final String parent, final String fileName) {
		File f = new File(parent, fileName);
		// A missing file gives null, while an IOException mid-read returns whatever was read so
		// far, possibly "".
		if (!f.exists()) {
			return null;
		}
		BufferedReader in = null;
		StringBuilder sb = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					f), "UTF-8"));
			String line = null;
			while ((line = in.readLine()) != null) {

				// readLine strips line terminators, so a file holding "a\nb" comes back as "ab".
				sb.append(line);
			}
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
				}
			}
		}
		return sb.toString();
	}
}
