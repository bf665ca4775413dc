/*
 * Typed access to the app's private shared-preferences file: each getter reads one setting with a
 * fixed default, and the language setter writes one back. Notification switches default to on,
 * toast to off, language to "zh", and icon and custom layout ids to 0.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;
import android.content.SharedPreferences;

class NotificationPreferences {

	private SharedPreferences mSharedPrefs;
	
	/**
	 * Opens the same preferences file on every construction; instances hold no state apart from
	 * that handle.
	 */
	public NotificationPreferences(Context context) {
		this.mSharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public int getNotificationIcon() {
		return mSharedPrefs.getInt(Constants.NOTIFICATION_ICON, 0);
	}
	
	public String getAppName() {
		return mSharedPrefs.getString(Constants.APP_NAME, "");
	}
	
	public boolean isNotificationEnabled() {
		// Defaults to enabled; NotificationService also writes true here each time it is created.
		return mSharedPrefs.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true);
	}
	
	public boolean isNotificationSoundEnabled() {
		return mSharedPrefs.getBoolean(Constants.SETTINGS_SOUND_ENABLED, true);
	}
	
	public boolean isNotificationVibrateEnabled() {
		return mSharedPrefs.getBoolean(Constants.SETTINGS_VIBRATE_ENABLED, true);
	}
	
	public String getNotificationLanguage() {
		return mSharedPrefs.getString(Constants.SETTINGS_LANGUAGE, "zh");
	}
	
	/**
	 * Stores the enum's toString text, which getNotificationLanguage later returns and the service
	 * sends with each inquiry. commit writes synchronously before returning.
	 */
	public void setNotificationLanguage(LocalLanguage.LocalLanguageCode languageCode) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(Constants.SETTINGS_LANGUAGE, languageCode
				.toString());
		editor.commit();
	}
	
	private boolean isNotificationToastEnabled() {
		return mSharedPrefs.getBoolean(Constants.SETTINGS_TOAST_ENABLED, false);
	}

	/**
	 * A result of 0 tells NotificationDetailsActivity to build its default dialog instead of
	 * inflating a layout.
	 */
	public int getCustomNotificationDetailsLayoutId() {
		return mSharedPrefs.getInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_ID, 0);
	}
	
	public int getCustomNotificationDetailsLayoutTitleId() {
		return mSharedPrefs.getInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_TITLE_ID, 0);
	}
	
	public int getCustomNotificationDetailsLayoutMessageId() {
		return mSharedPrefs.getInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_MESSAGE_ID, 0);
	}
	
	public int getCustomNotificationDetailsLayoutOkButtonId() {
		return mSharedPrefs.getInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_OK_BUTTON_ID, 0);
	}
	
	public int getCustomNotificationDetailsLayoutCancelButtonId() {
		return mSharedPrefs.getInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_CANCEL_BUTTON_ID, 0);
	}
}
