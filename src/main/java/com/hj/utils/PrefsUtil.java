/*
 * Reads and writes the app's settings in one private SharedPreferences file named by
 * Const.PREFS_APP_FLAG. Each setter commits synchronously before returning.
 */
package com.hj.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	public static void saveLangIndex(Context ctx, int langIndex) {
		SharedPreferences prefs = getPrefs(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(Const.PREFS_LANG, langIndex);
		prefsEditor.commit();
	}

	public static int getLangIndex(Context ctx) {
		// Defaults to 4, the index of "all" in Const.langParams, when nothing was saved.
		return getPrefs(ctx).getInt(Const.PREFS_LANG, 4);
	}

	public static boolean getNeedHelp(Context ctx) {
		// True until setNeedHelp stores otherwise.
		return getPrefs(ctx).getBoolean(Const.PREFS_NEED_HELP, true);
	}

	public static void setNeedHelp(Context ctx, boolean flag) {
		SharedPreferences prefs = getPrefs(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(Const.PREFS_NEED_HELP, flag);
		prefsEditor.commit();
	}

	public static void setAdDate(Context ctx, String date) {
		SharedPreferences prefs = getPrefs(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(Const.PREFS_AD_DATE, date);
		prefsEditor.commit();
	}

	public static String getAdDate(Context ctx) {
		// Returns an empty string when no date was saved.
		return getPrefs(ctx).getString(Const.PREFS_AD_DATE, "");
	}

	public static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(Const.PREFS_APP_FLAG, Context.MODE_PRIVATE);
	}
}
