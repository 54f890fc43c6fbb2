package com.zallelin.nologin.utils;

import android.content.Context;

/**
 * Numbers the system language: 1 Chinese, 2 English, 3 German, 4 Spanish, 5 Italian, 6 Japanese,
 * 7 French. Any other language reads as English.
 */
public class LanguageUtils {
	private static final String[] LANGUAGES = {"zh", "en", "de", "es", "it", "ja", "fr"};
	private Context context;

	public LanguageUtils(Context context) {
		this.context = context;
	}

	public int getLanguage() {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].equals(language)) {
				return i + 1;
			}
		}
		return 2;
	}
}
