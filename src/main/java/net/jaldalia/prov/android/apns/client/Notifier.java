/*
 * Posts one status-bar notification for a pushed message when NotificationPreferences allow it,
 * taking sound, vibration, icon and ticker text from those preferences. Tapping it opens
 * NotificationDetailsActivity with the message's pid, title, message and uri as extras, and the
 * notification then clears itself.
 */
package net.jaldalia.prov.android.apns.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 在状态栏显示推送通知, 点击后打开 NotificationDetailsActivity
 */
class Notifier {

	private static final String TAG = LogUtil.makeLogTag(Notifier.class);

	private Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(String notificationPid, String title, String message, String uri) {
		NotificationPreferences pref = new NotificationPreferences(context);
		// When notifications are off, the message is dropped with only a warning logged.
		if (!pref.isNotificationEnabled()) {
			LogUtil.w(TAG, "Notifications disabled.");
			return;
		}
		// Lights are always on, and sound and vibration are OR-ed in, so with both enabled
		// defaults is DEFAULT_LIGHTS | DEFAULT_SOUND | DEFAULT_VIBRATE.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (pref.isNotificationSoundEnabled()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (pref.isNotificationVibrateEnabled()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		Intent intent = new Intent(context, NotificationDetailsActivity.class);
		intent.putExtra(Constants.NOTIFICATION_PID, notificationPid);
		intent.putExtra(Constants.NOTIFICATION_TITLE, title);
		intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
		intent.putExtra(Constants.NOTIFICATION_URI, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The same number serves as the notification id and the PendingIntent request code. A
		// second message with the same pid therefore replaces the first notification, and
		// FLAG_UPDATE_CURRENT replaces its extras. Pid "1001" gives 1507424. A null pid becomes
		// "null" first, so all null pids share one id.
		int notificationId = String.valueOf(notificationPid).hashCode();
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(pref.getNotificationIcon())
				.setTicker(pref.getAppName())
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
}
