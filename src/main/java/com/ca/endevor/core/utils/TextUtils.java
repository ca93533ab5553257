/*
 * Cuts text to at most length characters; null is returned unchanged.
 */
package com.ca.endevor.core.utils;

public final class TextUtils {

	private TextUtils() {
	}

	public static String truncate(String text, int length) {
		return text == null || text.length() <= length ? text : text.substring(0, length);
	}
}
