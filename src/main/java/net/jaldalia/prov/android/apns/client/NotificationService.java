/*
 * Background service that polls a push server on a Timer. Each tick checks the network, then
 * registers through HttpUtil if no username and password are stored, or else posts an "inquire"
 * request. A reply containing a title and message is rebroadcast under the stored custom action,
 * and the NotificationReceiver registered here turns it into a notification. Screen-on events
 * restart the timer, and onDestroy cancels it and unregisters both receivers.
 */
package net.jaldalia.prov.android.apns.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

	private static final String TAG = LogUtil.makeLogTag(NotificationService.class);
	private AppInfo mAppInfoInstance;
	private NotificationPreferences mNotificationPreferences;
	private SharedPreferences mSharedPrefs;
	
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	
	/**
	 * Screen-off does nothing. Screen-on cancels the running timer and schedules a new one, so the
	 * next inquiry waits the full initial delay again.
	 */
	protected BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// restart the inquire timer when the screen turns on
				if (mTimer != null) {
					mTimer.cancel();
				}
				registerProcess();
			}
		}
	};
	
	private Context mContext = this;
	/**
	 * Builds AppInfo on first use, then reuses it for every inquiry.
	 */
	private AppInfo getAppInfo() {
		if (mAppInfoInstance == null) {
			mAppInfoInstance = new AppInfo(mContext);
		}
		return mAppInfoInstance;
	}
	
	private BroadcastReceiver mNotificationReceiver = new NotificationReceiver();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mNotificationPreferences = new NotificationPreferences(mContext);
		mSharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPrefs.edit(); 
		// Overwrites any stored "disabled" value each time the service is created.
		editor.putBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true);
		editor.commit();

		// The receivers are registered before the first timer is scheduled, so a broadcast from
		// the first inquiry already has a listener.
		registerNotificationReceiver();
		registerScreenOnOffReceiver();
		//register
		registerProcess();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//Clear up
		clearUp();
		//unregister NotificationReceiver
		unregisterNotificationReceiver();
		unregisterScreenOnOffReceiver();
	}

	/**
	 * Each call creates a fresh Timer and task; the caller must cancel any previous Timer first,
	 * as the screen-on handler does. The debug flag chooses which delay and period pair is used.
	 */
	private void registerProcess() {
		LogUtil.d(TAG, "registerProcess()...");
		mTimer = new Timer("Register");
		mTimerTask = new RegisterTimerTask();
		if (!LogUtil.getDebug(mContext)) {
			// inquire to server
			mTimer.schedule(mTimerTask,
					Constants.TIME_DELAY_INQUIRE_RELEASE,
					Constants.TIME_PERIOD_INQUIRE_RELEASE);
		} else {
			// inquire to server
			mTimer.schedule(mTimerTask, Constants.TIME_DELAY_INQUIRE_DEBUG,
					Constants.TIME_PERIOD_INQUIRE_DEBUG);
		}
	}

	/**
	 * Only key presence counts, so an empty stored username still counts as registered.
	 */
	private boolean isRegistered() {
		return mSharedPrefs.contains(Constants.XMPP_USERNAME) &&
			mSharedPrefs.contains(Constants.XMPP_PASSWORD);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the Timer's own thread, so the HTTP work stays off the main thread. When offline the
	 * tick does nothing and waits for the next period.
	 */
	private class RegisterTimerTask extends TimerTask {
		@Override
		public void run() {
			LogUtil.d(TAG, "RegisterTimerTask ...");

			if (NetUtil.checkNet(mContext)) {// network is connected
				LogUtil.d(TAG, "network connected ...");
				if (isRegistered()) {// registered
					LogUtil.i(TAG, "Account registered already");
					// inquire
					inquire();
				} else {// not registered
					// register
					HttpUtil.register(mContext);
				}
			} else {// network is not connected
				LogUtil.d(TAG, "network not connected ...");
			}
		}
	}
	
	/**
	 * Builds the inquire URL from the app info, the stored credentials and the language, posts it,
	 * and logs the outcome. Any exception is logged and counts as failure.
	 */
	private void inquire() {
		LogUtil.d(TAG, "inquire()...");
		String username = mSharedPrefs.getString(Constants.XMPP_USERNAME, "");
		String password = mSharedPrefs.getString(Constants.XMPP_PASSWORD, "");
		boolean isInquireSuccess = false;
		AppInfo appInfo = getAppInfo();
		LocalAccount.CustomAccount customAccount = LocalAccount
				.getCustomAccount(mContext);
		String url = null;
		if (customAccount == null) {
			url = HttpUtil.getActionUrl(appInfo,
					"inquire",
					username,
					password,
					mNotificationPreferences.getNotificationLanguage(),
					customAccount);
		} else {
			url = HttpUtil.getActionUrl(appInfo,
					"inquire",
					username,
					password,
					mNotificationPreferences.getNotificationLanguage(),
					customAccount);
		}
		LogUtil.d(TAG, "url = " + HttpUtil.ANDROID_APNS_SERVER_ADDR);
		HttpClient httpClient = new DefaultHttpClient();        
        HttpPost httpPost = HttpUtil.newPost(url);		
        // Only the connection timeout is set on this client.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HttpUtil.CONNECTION_TIMEOUT);
		try { 
			HttpResponse resp = httpClient.execute(httpPost);
			
			LogUtil.d(TAG, "Response: " + resp.getStatusLine());
			isInquireSuccess = analyseInquireResponseContent(resp);
			
		} catch (Exception ex) { 
			LogUtil.e(TAG, "Execute: " + ex.getMessage() + " Stacktrace: " + ex.getStackTrace());
		} finally {
			// Shutdown runs in finally, so connections are released after both success and
			// exceptions.
			httpClient.getConnectionManager().shutdown();
		}
		if (isInquireSuccess) {
			LogUtil.i(TAG, "inquire successfully");
		} else {
			LogUtil.e(TAG, "inquire fail");
		}
	}
	
	// return value represents isInquireSuccess
	private boolean analyseInquireResponseContent(HttpResponse response) throws ParseException, IOException {

		// Returns true for a "result" reply equal to the success code, or for a notification
		// payload that parsed and was broadcast; otherwise false.
		boolean isInquireSuccess = false;
		
		// parse the response for return value
		String content = EntityUtils.toString(response.getEntity());
		LogUtil.d(TAG, "Response: " + content);

		// A cheap substring test picks the reply kind before parsing. {"result":"..."} is a status
		// reply. {"pid":"7","title":"Hi","message":"Body","uri":""} is a notification, and
		// getString throws if pid or uri is missing, so nothing is sent.
		if (content.contains("\"result\":")) {
			try {
				JSONObject json = new JSONObject(content);
				String resultStr = json.getString("result");
				// Surrounding whitespace in the result value is ignored before comparing with the
				// success code.
				if (resultStr.trim().equals(HttpUtil.APNS_RESULT_SUCCESS)) {
					isInquireSuccess = true;
				} else { // failure
					isInquireSuccess = false;
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, "" + e);
			}
		} else if (content.contains("\"title\":")
				&& content.contains("\"message\":")) {
			// try to create a notification
			try {
				JSONObject json = new JSONObject(content);
				
				String pidStr = json.getString("pid");
				String titleStr = json.getString("title");
				String messageStr = json.getString("message");
				String uriStr = json.getString("uri");
				
				//Package into Intent, then send it
				String customActionShowNotification = mSharedPrefs.getString(Constants.CUSTOM_ACTION_SHOW_NOTIFICATION, "");
				
				// Uses the same stored action that registerNotificationReceiver filters on, so the
				// receiver registered in onCreate picks this intent up.
				Intent intent = new Intent(customActionShowNotification);
				intent.putExtra(Constants.NOTIFICATION_PID, pidStr);
				intent.putExtra(Constants.NOTIFICATION_TITLE, titleStr);
				intent.putExtra(Constants.NOTIFICATION_MESSAGE, messageStr);
				intent.putExtra(Constants.NOTIFICATION_URI, uriStr);
				mContext.sendBroadcast(intent);
				
				isInquireSuccess = true;
			} catch (JSONException e) {
				LogUtil.e(TAG, "" + e);
			}
		}
		
		return isInquireSuccess;
	}
	
	private void registerNotificationReceiver() {
		IntentFilter mFilter = new IntentFilter();
		// The action is read once here; a later change in preferences has no effect until the
		// service is created again.
		String customActionShowNotification = mSharedPrefs.getString(Constants.CUSTOM_ACTION_SHOW_NOTIFICATION, "");
		mFilter.addAction(customActionShowNotification);
		registerReceiver(mNotificationReceiver, mFilter);
	}
	
	private void unregisterNotificationReceiver() {
		unregisterReceiver(mNotificationReceiver);
	}
	
	private void clearUp() {
		LogUtil.d(TAG, "Clear Up");
		// Stops all future ticks; a task already running is not interrupted.
		mTimer.cancel();
	}
	
	private void registerScreenOnOffReceiver() {
        IntentFilter i = new IntentFilter();
        i.addAction(Intent.ACTION_SCREEN_OFF);
        i.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOnOffReceiver, i);
	}
	
	private void unregisterScreenOnOffReceiver() {
		unregisterReceiver(mScreenOnOffReceiver);
	}
}
