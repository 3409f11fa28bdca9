// Stand-in for the Easemob chat SDK (com.easemob): pinyin of Chinese characters, by ICU's Han-Latin transliterator.
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {
	public static class Token {
		public String source;
		/** The character in Latin letters, lower case: pinyin without tones for a Chinese one. */
		public String target;

		Token(String source, String target) {
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null)
			instance = new HanziToPinyin();
		return instance;
	}

	/** One token per character. */
	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length();) {
			String c = new String(Character.toChars(input.codePointAt(i)));
			i += c.length();
			String target = transliterator.transliterate(c).trim().toLowerCase(Locale.US);
			tokens.add(new Token(c, target.length() == 0 ? c : target));
		}
		return tokens;
	}
}
