/*
 * Static lookups of app and device facts the push client needs: a fresh random UUID, whether a
 * service of a given class is running, the package name and version name, the device's ANDROID_ID
 * and the Android release string.
 */
package net.jaldalia.prov.android.apns.client;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * app 与设备的基本信息
 */
class AppUtil {

	public static String newRandomUUID() {
		return UUID.randomUUID().toString();
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the class can be found however many
		// services are listed before it.
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version instead of an exception.
			return "";
		}
	}

	public static String getDeviceUid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}
}
