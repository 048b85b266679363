package org.cocos2dx.lua;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the input box at no more than maxLen characters: input past the limit is cut to what still
 * fits. countText is the same count, reported to the game as len.
 */
public class QuavotiaInputFilter implements InputFilter {

	private int maxLen = 10;

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	public int countText(String text) {
		return text.length();
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left once the replaced part of dest is taken out.
		int keep = maxLen - (countText(dest.toString()) - (dend - dstart));
		if (keep <= 0) {
			return "";
		}
		if (keep >= end - start) {
			return null;
		}
		return source.subSequence(start, start + keep);
	}
}
