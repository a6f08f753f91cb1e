/*
 * Static helpers digest either a string's UTF-8 bytes or a file's whole contents, then print the
 * 16 digest bytes as hex. Each call gets its own MessageDigest, so calls share no state.
 */
package com.testin.itestin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class MD5 {

	private static Logger log = Logger.getLogger(MD5.class);

	public static String md5(String text) {
		MessageDigest md = digest();
		// String.valueOf turns null into the text "null", so md5(null) digests those four
		// characters instead of throwing.
		md.update(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		return hex(md.digest());
	}

	/**
	 * Null when the file cannot be read.
	 */
	public static String md5(File file) {
		MessageDigest md = digest();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any failure to open or read the file is logged and gives null rather than a partial
			// digest.
			return null;
		}
		return hex(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The 0xff mask keeps a negative byte from printing with a sign, and %02x pads to two
			// digits: 0x0a gives "0a", and 16 bytes give 32 digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
