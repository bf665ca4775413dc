/*
 * Turns a broadcast carrying pid, title, message and uri extras into a shown notification through
 * Notifier. It acts only when the intent's action equals the custom action stored in shared
 * preferences; all other broadcasts are ignored.
 */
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
				Constants.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String customActionShowNotification = sharedPrefs
				.getString(Constants.CUSTOM_ACTION_SHOW_NOTIFICATION, "");

		// The stored string is the receiver of equals, so a broadcast with a null action just
		// fails the test.
		if (customActionShowNotification.equals(action)) {
			String notificationPid  = intent.getStringExtra(Constants.NOTIFICATION_PID);
			String notificationTitle = intent.getStringExtra(Constants.NOTIFICATION_TITLE);
			String notificationMessage = intent.getStringExtra(Constants.NOTIFICATION_MESSAGE);
			String notificationUri = intent.getStringExtra(Constants.NOTIFICATION_URI);
			
			LogUtil.d(TAG, "notificationPid=" + notificationPid);
			LogUtil.d(TAG, "notificationTitle=" + notificationTitle);
			LogUtil.d(TAG, "notificationMessage=" + notificationMessage);
			LogUtil.d(TAG, "notificationUri=" + notificationUri);
			
			//show notification
			Notifier notifier = new Notifier(context);
			// The extras pass through unchanged, including null for any the sender omitted.
			notifier.notify(notificationPid, notificationTitle, notificationMessage, notificationUri);
		}
	}
}
