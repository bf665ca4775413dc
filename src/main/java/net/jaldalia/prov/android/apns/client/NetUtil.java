/*
 * Reports whether the device has a network that is connected right now, using
 * ConnectivityManager's active network.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
class NetUtil {

	// 有可用且已连接的网络
	public static boolean checkNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}
}
