/*
 * Collects the app and device identity values that HttpUtil sends to the push server. Four of them
 * are read once from AppUtil when the object is built and never change afterwards. The app name is
 * instead read from a NotificationPreferences built on the same Context each time it is asked for,
 * so it follows later changes to the stored name.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;

// app的基本信息
class AppInfo {

	// app id
	private String appId;
	// app version
	private String appVersion;
	// 设备id
	private String deviceUid;
	// 设备version 信息
	private String deviceVersion;
	
	private NotificationPreferences notifPref;
	
	public AppInfo(Context context) {
		setAppId(AppUtil.getAppId(context));
		setAppVersion(AppUtil.getAppVersion(context));
		setDeviceUid(AppUtil.getDeviceUid(context));
		setDeviceVersion(AppUtil.getDeviceVersion());
		
		notifPref = new NotificationPreferences(context);
	}
	
	public String getAppId() {
		return appId;
	}

	private void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Read from the preferences on every call rather than cached like the other four values.
	 */
	public String getAppName() {
		return notifPref.getAppName();
	}

	public String getAppVersion() {
		return appVersion;
	}

	private void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	private void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	private void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	
}
