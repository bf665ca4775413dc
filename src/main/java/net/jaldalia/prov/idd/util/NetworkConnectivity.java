/*
 * Reports connectivity as true whenever the system returns any active NetworkInfo, and false when
 * it returns null, without checking the network's connected state.
 */
package net.jaldalia.prov.idd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivity {
	
	public static boolean isNetWorkConnected(Context context) {
		boolean isConnected = false;
	
		ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connec.getActiveNetworkInfo();
		if (info == null) {
			isConnected = false;
		} else {
			isConnected = true;
		}
		
		return isConnected;
	}
	
}
