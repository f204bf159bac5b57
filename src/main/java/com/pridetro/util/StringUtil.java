/*
 * Two text helpers: underlining a whole string, and testing whether a string is non-null and
 * non-empty.
 */
package com.pridetro.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

public class StringUtil {

	/**
	 * 给文字加下划线
	 */
	public static CharSequence formatUnderLine(String text) {
		SpannableString underLine = new SpannableString(text);
		underLine.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return underLine;
	}

	public static boolean isNotEmpty(String text) {
		// A string made only of spaces counts as not empty.
		return text != null && text.length() > 0;
	}
}
