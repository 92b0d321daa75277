/*
 * Turns a byte range into a checksum string: a decimal CRC32 value or a lowercase hex MD5 digest.
 * The public safe variants return an empty string for a null or empty array. They also turn any
 * failure into an empty string, for example an offset or length outside the array.
 */
package com.elnenex.sandbox.download;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class Digests {
	/** 
     * 将一个byte数组转成16进制的字符串形式
     * 
     * @param b 字节流
     * @return 转换后的字符串
     */
	private static String toHex(byte[] b) {
		if (b == null || b.length == 0)
			return "";
		
		StringBuilder sb = new StringBuilder(b.length * 2);
		
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending. Byte -1 becomes 255,
			// giving "ff" rather than "ffffffff"; byte 10 gives "a", which the next step pads to
			// "0a".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}

		return sb.toString().toLowerCase();
	}
	
	public static String crc32(byte[] bytes, int offset, int length) {
		if (bytes == null || bytes.length == 0)
			return "";

		CRC32 crc = new CRC32();
        crc.update(bytes, offset, length);
		// getValue holds the unsigned 32-bit checksum in a long, so the text is never negative.
		return Long.toString(crc.getValue());
	}
	
	/**
	 * 对字节数组进行MD5转码
	 * 
	 * @param bytes 字节数组
	 * @return 转码后的字符串
	 */
	private static String md5(byte[] bytes, int offset, int length) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");   
	        messageDigest.reset();
	        messageDigest.update(bytes, offset, length);
	        return toHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
	
	public static String safeCrc32(byte[] bytes, int offset, int length) {
		if (bytes == null || bytes.length == 0)
			return "";
		
		try {
			return crc32(bytes, offset, length);
		} catch (Throwable e) {
			return "";
		}
	}
	
	public static String safeMd5(byte[] bytes, int offset, int length) {
		if (bytes == null || bytes.length == 0)
			return "";
		
		try {
			return md5(bytes, offset, length);
		} catch (Throwable e) {
			return "";
		}
	}
}
