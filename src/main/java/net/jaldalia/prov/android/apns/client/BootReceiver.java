/*
 * Handles the boot-completed broadcast. If notifications are enabled and an app name is stored, it
 * starts the push service through ServiceManager. It then schedules a repeating timer task that
 * runs the same check-and-start. The Context from the broadcast is kept in a field so the timer
 * task can use it later on the timer's own thread. The debug flag saved by LogUtil chooses which
 * pair of restart timings from Constants is used.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver {

	private static final String TAG = LogUtil.makeLogTag(BootReceiver.class);
	
	/**
	 * Set on every broadcast and read by RestartTimerTask at each run, so the task uses the
	 * Context of the latest boot broadcast.
	 */
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "BootReceiver.onReceive()...");
		mContext = context;
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			NotificationPreferences pref = new NotificationPreferences(context);
			// Both conditions must hold; a stored app name of "" counts as none and skips the
			// start.
			if (pref.isNotificationEnabled() && !pref.getAppName().equals("")) {
				ServiceManager serviceManager = ServiceManager
						.getInstance(context);
				serviceManager.setAppName(pref.getAppName());
				serviceManager.setNotificationIcon(pref.getNotificationIcon());
				serviceManager.startService();
			}
			
			// 当崩溃的时候仍然自动重启服务
            LogUtil.d(TAG, "when to exception to kill the server,the server will auto restart if user enable notify...");
            Timer timer = new Timer("Restart");
            TimerTask timerTask = new RestartTimerTask();
            if (!LogUtil.getDebug(context)) {
            // The release timing waits 5,000 ms, then repeats every 1 * 20 * 60000 = 1,200,000 ms
            // (20 minutes). The debug timing waits 5,000 ms, then repeats every 30,000 ms.
            timer.schedule(timerTask, Constants.TIME_DELAY_RESTART_RELEASE, Constants.TIME_PERIOD_RESTART_RELEASE); // 发布版本属性
            } else {
            	timer.schedule(timerTask, Constants.TIME_DELAY_RESTART_DEBUG, Constants.TIME_PERIOD_RESTART_DEBUG); // 测试版本重启属性
            }
		}
	}
	
	/**
	 * Reads the preferences afresh on each run, so turning notifications off stops further starts
	 * even though the timer keeps firing.
	 */
	private class RestartTimerTask extends TimerTask { // task timer 当服务挂掉之后触发重启服务
		@Override
		public void run() {
			NotificationPreferences pref = new NotificationPreferences(mContext);
			if (pref.isNotificationEnabled() && !pref.getAppName().equals("")) {
				ServiceManager serviceManager = ServiceManager.getInstance(mContext);
				serviceManager.setAppName(pref.getAppName());
				serviceManager.setNotificationIcon(pref.getNotificationIcon());
				serviceManager.startService();
			}
		}
	}
}
