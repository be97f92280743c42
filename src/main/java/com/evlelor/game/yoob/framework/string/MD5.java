/*
 * A single static method that hashes text with MD5 and returns the digest as hex.
 */
package com.evlelor.game.yoob.framework.string;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Lower-case hex MD5 digest of the UTF-8 text; null when it cannot be made.
	 */
	public static String encode(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for(int i = 0; i < hash.length; i++) {
				// Masking with 0xff keeps a negative byte to two digits, so -1 becomes "ff", and
				// the 16 bytes make 32 characters.
				hex.append(String.format("%02x", hash[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Null text also ends up here, because getBytes throws.
			return null;
		}
	}
}
