/*
 * Static helpers for strings, SHA-1 hashing, gzip-plus-Base64 encoding and reflective platform
 * lookups. Each method catches its own exceptions and falls back to null, an empty string or the
 * caller's default, so callers must check results rather than catch. isBlank is the shared guard
 * that sha1Hex, isNotBlank and gzipBase64 use to reject null or whitespace-only input.
 */
package com.alipay.util;

import android.os.Environment;
import android.util.Base64;

import com.alipay.util.digest.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class CommonUtils {
	public static File getExternalStorageDir(){
		File file =null;
		try{
			// The method name comes from a StringCodec decode at run time and is invoked
			// statically with no arguments; any lookup or invoke failure leaves file null.
			Method method = Environment.class.getMethod(new String(StringCodec.decode("Z2V0RXh0ZXJuYWxTdG9yYWdlRGlyZWN0b3J5")));
			file = (File)method.invoke(null);
		}
		catch(Exception e){
			
		}
		return file;
	}
	
	public static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}
	
	public static String getSystemProperty(String key, String def) {
		String ret = def;
		try {
			// SystemProperties is reached by reflection; on any failure ret keeps def.
			Class clz = Class.forName("android.os.SystemProperties");
			Method mtd = clz.getMethod("get", String.class, String.class);
			ret = (String) mtd.invoke(null, key, def);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String getStackTrace(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
	
	public static String getMapValue(Map<String, String> map, String key,
			String def) {
		String value = def;
		if (map != null) {
			String tmp = map.get(key);
			if (tmp != null) {
				value = tmp;
			}
		}
		return value;
	}

	public static boolean isBlank(String value) {
		// Starting at true makes null and empty strings blank; only a non-whitespace char flips
		// it, so " a " gives false.
		boolean result = true;
		if (value == null) {
			result = true;
		} else {
			int len = value.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					if (!Character.isWhitespace(value.charAt(i))) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	public static boolean isEqual(String left, String right) {
		if (left == null) {
			return right == null;
		} else {
			return left.equals(right);
		}
	}

	public static String compressWithLengthPrefix(String content) {
		String result = "";
		try {
			// The prefix holds the char count, not the UTF-8 byte count, in little-endian order;
			// for "é" the prefix is 1 while the encoded body holds 2 bytes. A null content throws
			// here and the method returns "".
			byte[] length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(content.length())
					.array();
			ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream(
					content.length());
			GZIPOutputStream gzip = new GZIPOutputStream(jsonBytes);
			gzip.write(content.getBytes("UTF-8"));
			// Closing gzip writes its trailer, so toByteArray must come after this.
			gzip.close();
			jsonBytes.close();
			byte[] buffer = new byte[jsonBytes.toByteArray().length + 4];
			System.arraycopy(length, 0, buffer, 0, 4);
			System.arraycopy(jsonBytes.toByteArray(), 0, buffer, 4, jsonBytes
					.toByteArray().length);

			// URL_SAFE alone keeps padding and line wrapping, unlike the NO_WRAP output of
			// gzipBase64.
			result = Base64.encodeToString(buffer,
					Base64.URL_SAFE);
		} catch (Exception e) {

		}
		return result;
	}

	public static boolean isPrintable(String input) {
		// Uses the platform default charset, and bytes are signed, so only 0 to 31 and 127 fail;
		// bytes of non-ASCII characters are negative and pass.
		byte[] bytesArr = input.getBytes();
		boolean isPrintable = true;
		for (byte x : bytesArr) {
			if (x <= 31 && x >= 0 || x >= 127) {
				isPrintable = false;
				break;
			}
		}
		return isPrintable;
	}

	public static String sha1Hex(String data) {
		try {
			// Blank input and any exception both return null; otherwise the result is 40 lowercase
			// hex chars.
			if (!isBlank(data)) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
				messageDigest.update(data.getBytes("UTF-8"));


					byte[] digest = messageDigest.digest();
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < digest.length; i++) {
						// %02x formats a negative Byte as its unsigned value, so -1 becomes "ff".
						sb.append(String.format("%02x",
								new Object[] { Byte.valueOf(digest[i]) }));
					}
					return sb.toString();


			}
		} catch (Exception e) {

		}
		return null;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static String gzipBase64(String src) {
		if (CommonUtils.isBlank(src)) {
			return "";
		}
				String sign = "";

				try {

				ByteArrayInputStream rawLen = new ByteArrayInputStream(
							src.getBytes("utf-8"));
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					GZIPOutputStream gzip = new GZIPOutputStream(arrayOutputStream);
					byte[] buffer = new byte[1024];
					int x = 0;
					// Copies the UTF-8 bytes into the compressor in 1024-byte chunks until read
					// returns -1.
					while ((x = rawLen.read(buffer, 0, 1024)) != -1) {
						gzip.write(buffer, 0, x);
					}
					gzip.flush();
					gzip.close();
					// Taken after gzip.close so the trailer is included in the encoded bytes.
					byte[] compressed = arrayOutputStream.toByteArray();
					arrayOutputStream.flush();
					arrayOutputStream.close();
					rawLen.close();
					sign = new String(Base64.encode(compressed, Base64.NO_WRAP));

			} catch (Exception e) {
			}

		return sign;
	}
}
