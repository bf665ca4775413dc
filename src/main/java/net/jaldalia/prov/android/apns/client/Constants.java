/*
 * Holds the timings for the repeating restart and inquiry tasks, in milliseconds, plus the
 * SharedPreferences file name and the keys stored in it. The timing fields are public static but
 * not final, so code in the package can change them at run time. The string keys are final. The
 * classes here all read and write the one preferences file through these keys, so renaming a key
 * makes values saved under the old name unreachable.
 */
package net.jaldalia.prov.android.apns.client;

/**
 * 常量
 */
class Constants {

	// ----------------------------------轮询任务常量参数
	public static long TIME_DELAY_RESTART_DEBUG = 5000;
	/**
	 * The debug restart repeats every 30,000 ms, which is 30 seconds.
	 */
	public static long TIME_PERIOD_RESTART_DEBUG = 30000;
	public static long TIME_DELAY_RESTART_RELEASE = 5000;
	/**
	 * 1 * 20 * 60000 = 1,200,000 ms, which is 20 minutes between release restarts.
	 */
	public static long TIME_PERIOD_RESTART_RELEASE = 1 * 20 * 60000;
	public static long TIME_DELAY_INQUIRE_DEBUG = 5000;
	/**
	 * The debug inquiry repeats every 20,000 ms (20 s); the release inquiry below repeats every 3
	 * * 60000 = 180,000 ms (3 minutes).
	 */
	public static long TIME_PERIOD_INQUIRE_DEBUG = 20000;
	public static long TIME_DELAY_INQUIRE_RELEASE = 5000;
	public static long TIME_PERIOD_INQUIRE_RELEASE = 3 * 60000;
	// ----------------------------------
	
	// 本地保存apns参数的 shared preferences 文件
	public static final String SHARED_PREFERENCE_NAME = "android_apns_client_preferences";
	// application name 用于启动的时候 单独取 产品 名称
	public static final String APP_NAME = "APP_NAME";
	// 操作类型 [none,pps],用于 pps 用户信息的存放
	public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
	// 操作类型 pps的 account
	public static final String ACCOUNT = "ACCOUNT";
	// xmpp login username
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	// xmpp login password
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	// notification pid
	public static final String NOTIFICATION_PID = "NOTIFICATION_PID";
	// notification title
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	// notification message
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	// notification uri
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	// notification icon
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	// callback activity package name
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	// callback activity class name
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
	// 本地存储 开启 是否允许震动标示
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	// 本地存储 开启 是否允许声音标示
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	// 本地存储 开启 是否显示信息标示
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	// 本地存储 开启 是否允许通知标示
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	// 本地存储  语言code，[en,zh]
	public static final String SETTINGS_LANGUAGE = "SETTINGS_LANGUAGE";
	// 开发调试开关的存储键
	public static final String DEVELOPMENT_DEBUG_ENABLED = "DEVELOPMENT_DEBUG_ENABLED";
	// 自定义通知详情布局的资源 id 键
	public static final String CUSTOM_NOTIFICATION_DETAILS_LAYOUT_ID = "CUSTOM_NOTIFICATION_DETAILS_LAYOUT_ID";
	public static final String CUSTOM_NOTIFICATION_DETAILS_LAYOUT_TITLE_ID = "CUSTOM_NOTIFICATION_DETAILS_LAYOUT_TITLE_ID";
	public static final String CUSTOM_NOTIFICATION_DETAILS_LAYOUT_MESSAGE_ID = "CUSTOM_NOTIFICATION_DETAILS_LAYOUT_MESSAGE_ID";
	public static final String CUSTOM_NOTIFICATION_DETAILS_LAYOUT_OK_BUTTON_ID = "CUSTOM_NOTIFICATION_DETAILS_LAYOUT_OK_BUTTON_ID";
	public static final String CUSTOM_NOTIFICATION_DETAILS_LAYOUT_CANCEL_BUTTON_ID = "CUSTOM_NOTIFICATION_DETAILS_LAYOUT_CANCEL_BUTTON_ID";
	// 根据 pid 显示 or 隐藏 对应pid 的通知的action
	public static final String CUSTOM_ACTION_SHOW_NOTIFICATION = "CUSTOM_ACTION_SHOW_NOTIFICATION";
}
