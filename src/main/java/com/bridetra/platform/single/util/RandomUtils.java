/*
 * Builds random strings of digits and uppercase letters from one shared Random, picking each
 * position evenly among the 36 characters.
 */
package com.bridetra.platform.single.util;

import java.util.Random;

public class RandomUtils {

	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final Random random = new Random();

	/**
	 * 由数字和大写字母组成的随机串
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
