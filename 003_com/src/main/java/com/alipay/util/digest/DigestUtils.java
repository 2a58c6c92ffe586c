/*
 * Produces a SHA-1 hex digest by the same steps as CommonUtils.sha1Hex.
 */
package com.alipay.util.digest;

import com.alipay.util.CommonUtils;

import java.security.MessageDigest;

public final class DigestUtils {
	public static String sha1Hex(String data) {
		try {
			// Blank input or any exception returns null; otherwise the digest of the UTF-8 bytes
			// becomes 40 lowercase hex chars.
			if (!CommonUtils.isBlank(data)) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
				messageDigest.update(data.getBytes("UTF-8"));


					byte[] digest = messageDigest.digest();
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < digest.length; i++) {
						sb.append(String.format("%02x",
								new Object[] { Byte.valueOf(digest[i]) }));
					}
					return sb.toString();


			}
		} catch (Exception e) {

		}
		return null;
	}
}
