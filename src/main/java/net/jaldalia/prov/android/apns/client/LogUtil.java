/*
 * Wraps android.util.Log behind five static flags that all start false, so nothing is logged until
 * setDebug(context, true) runs in this process. setDebug also saves the choice in the preferences,
 * but the flags are never reloaded from there. After a process restart, getDebug reports the saved
 * value while logging stays off until setDebug is called again. Each wrapper returns Log's result,
 * or 0 when its flag is off.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * log util
 */
/* package */ class LogUtil {
	private static boolean V = false;
	private static boolean I = false;
	private static boolean W = false;
	private static boolean D = false;
	private static boolean E = false;

	public static String makeLogTag(Class<?> cls) {
		// For example, HttpUtil gets the tag "sppAndroidApnsClient_HttpUtil".
		return "sppAndroidApnsClient_" + cls.getSimpleName();
	}

	public static int d(String tag, String msg) {
		if (D) {
			return Log.d(tag, msg);
		} else {
			return 0;
		}
	}

	public static int e(String tag, String msg) {
		if (E) {
			return Log.e(tag, msg);
		} else {
			return 0;
		}
	}

	public static int i(String tag, String msg) {
		if (I) {
			return Log.i(tag, msg);
		} else {
			return 0;
		}
	}

	public static int v(String tag, String msg) {
		if (V) {
			return Log.v(tag, msg);
		} else {
			return 0;
		}
	}

	public static int w(String tag, String msg) {
		if (W) {
			return Log.w(tag, msg);
		} else {
			return 0;
		}
	}
	
	// 设置当前的是否是debug版本
	public static void setDebug(Context context, boolean bool) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putBoolean(Constants.DEVELOPMENT_DEBUG_ENABLED, bool);
		editor.commit();
		
		if (bool) {
			D = true;
			E = true;
			I = true;
			V = true;
			W = true;
		} else {
			D = false;
			E = false;
			I = false;
			V = false;
			W = false;
		}
	}
	
	/**
	 * Returns false if setDebug was never called. BootReceiver uses this value to choose its
	 * restart timing.
	 */
	public static boolean getDebug(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(Constants.DEVELOPMENT_DEBUG_ENABLED, false);
	}
}
