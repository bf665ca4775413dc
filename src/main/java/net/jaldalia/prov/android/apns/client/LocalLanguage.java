/*
 * Holds a process-wide language choice in a static field that starts as en, and inspects the
 * device locale. isZhSystem returns true for every locale language except English, so French "fr"
 * also counts as zh.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;

import java.util.Locale;

/**
 * 当前系统的本地语言设置 
 * 
 */
public class LocalLanguage {

	private static final String TAG = LogUtil.makeLogTag(LocalLanguage.class);
	
	/**
	 * 当前语言枚举
	 * en:English; 
	 * zh:Chinese
	 */
	public static enum LocalLanguageCode {
		en, zh
	}
	
	// 当前用户选择的语言
	private static LocalLanguageCode LANGUAGE = LocalLanguageCode.en;
	
	public static void setLocalLanguage(LocalLanguageCode lc) {
		// 设置语言
		LANGUAGE = lc;
	}
	
	public static LocalLanguageCode getLocalLanguage() {
		return LANGUAGE;
	}
	
	public static boolean isZhSystem(Context ctx) {
		String curLang = ctx.getResources().getConfiguration().locale.getLanguage();
		String enLang = Locale.ENGLISH.getLanguage();
		if (curLang.equals(enLang)) {
			return false;
		}
		return true;
	}
}
