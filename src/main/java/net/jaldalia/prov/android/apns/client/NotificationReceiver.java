package net.jaldalia.prov.android.apns.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationReceiver extends BroadcastReceiver {
	
	private static final String TAG = LogUtil.makeLogTag(NotificationReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		LogUtil.d(TAG, "action=" + action);

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"android_apns_client_preferences",
				0);
		String customActionShowNotification = sharedPrefs
				.getString("CUSTOM_ACTION_SHOW_NOTIFICATION", "");

		if (customActionShowNotification.equals(action)) {
			String notificationPid  = intent.getStringExtra("NOTIFICATION_PID");
			String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
			
			LogUtil.d(TAG, "notificationPid=" + notificationPid);
			LogUtil.d(TAG, "notificationTitle=" + notificationTitle);
			LogUtil.d(TAG, "notificationMessage=" + notificationMessage);
			LogUtil.d(TAG, "notificationUri=" + notificationUri);
			
			//show notification
			Notifier notifier = new Notifier(context);
			notifier.notify(notificationPid, notificationTitle, notificationMessage, notificationUri);
		}
	}
}
