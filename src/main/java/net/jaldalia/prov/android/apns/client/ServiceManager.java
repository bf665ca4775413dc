/*
 * Keeps one shared instance that starts and stops NotificationService and writes notification
 * settings to the shared preference file. Every getInstance call first runs init with the caller's
 * context. init notes an Activity caller's package and class name and fills in the callback and
 * custom-action keys only when they are empty; the instance is then created on first use.
 * startService runs HttpUtil.register on its own thread and starts the service only if it is not
 * running and notifications are enabled. The setters each commit to the same file that
 * startService reads.
 */
package net.jaldalia.prov.android.apns.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * ServiceManager is used to Start/Stop the NotificationService.
 */
public final class ServiceManager {
	private static final String TAG = LogUtil.makeLogTag(ServiceManager.class);
	
    /**
     * Static, so they keep the names of the last Activity passed to getInstance; they stay null
     * until an Activity is passed.
     */
    private static String callbackActivityPackageName;
    private static String callbackActivityClassName;
    private static ServiceManager instance = null;  
    /**
     * The context from the first getInstance call; contexts passed later only feed init.
     */
    private Context mContext;  
    private SharedPreferences mSharedPrefs;
    
    /** 
     * Returns the single instance of this class,create if it does not exist. 
     */  
    public static ServiceManager getInstance(Context context) {
        // init runs on every call, not just the first, so each Activity caller refreshes the
        // static names. The stored keys change only while they are still empty.
        ServiceManager.init(context);
        if (instance == null) {  
            instance = new ServiceManager(context);  
        }  
        return instance;  
    }
    
    private static void init(Context context){
    	boolean isCallbackActivity = (context instanceof Activity);
    	if (isCallbackActivity) {
    		LogUtil.i(TAG, "Callback Activity...");
    		Activity callbackActivity = (Activity) context;
    		callbackActivityPackageName = callbackActivity.getPackageName();
            callbackActivityClassName = callbackActivity.getClass().getName();
    	}
    	
    	SharedPreferences sharedPrefs =  context.getSharedPreferences(
    			Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPrefs.edit();
        
        String callBackActivityPackageName = sharedPrefs.getString(Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, "");
        String callBackActivityClassName = sharedPrefs.getString(Constants.CALLBACK_ACTIVITY_CLASS_NAME, "");
        String customActionShowNotification = sharedPrefs.getString(Constants.CUSTOM_ACTION_SHOW_NOTIFICATION, "");
        // Values already saved are kept, so the first recorded callback package and class win over
        // later callers.
        if(StringUtil.isEmpty(callBackActivityPackageName)){
        	editor.putString(Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, callbackActivityPackageName);
        }
        if(StringUtil.isEmpty(callBackActivityClassName)){
        	editor.putString(Constants.CALLBACK_ACTIVITY_CLASS_NAME, callbackActivityClassName);
        }
        if(StringUtil.isEmpty(customActionShowNotification)){
        	// Generated once, as a random UUID, an underscore and the callback package name. Later
        	// calls find the key non-empty and keep the same action.
        	editor.putString(Constants.CUSTOM_ACTION_SHOW_NOTIFICATION, AppUtil.newRandomUUID() + "_" + callbackActivityPackageName);
        }
        
        // commit writes synchronously, so the values are on disk before getInstance returns.
        editor.commit();
    }
    
    private ServiceManager(Context mContext) {  
        this.mContext = mContext;
        mSharedPrefs =  mContext.getSharedPreferences(
                Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }   

    /**
     * Starts the NotificationService.
     */
    public void startService(){
        // Registration is started on every call, whether or not the service is then launched.
        Thread registerThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil.register(mContext);
			}
		});
        registerThread.start();
        

	    String serviceName = NotificationService.class.getName();
    	// If the service is already running, nothing more is started.
    	if(!AppUtil.isServiceRunning(mContext, serviceName)){
            LogUtil.d(TAG, serviceName + " Service Is Not Running ...");  
            NotificationPreferences pref = new NotificationPreferences(mContext); 
            // The settings screen commits this flag before calling here, so a just-enabled switch
            // passes this check.
            if(pref.isNotificationEnabled()){
                LogUtil.d(TAG, "User Enabled Notifications ...");
                Thread serviceThread = new Thread(new Runnable(){  
                    public void run() {  
                        Intent intent = new Intent(mContext, NotificationService.class);
                        mContext.startService(intent);  
                    }
                }); 
                serviceThread.start();
            }else{
                LogUtil.d(TAG, "User Disabled Notifications ...");
            }
    	}else{
            LogUtil.d(TAG, serviceName + " Service Is Running ...");  
    	}  
    }
    
    /**
     * Stops the NotificationService.
     */
    public void stopService(){
    	// Stops the service without checking the enabled flag or registering.
    	Intent intent = new Intent(mContext, NotificationService.class);
    	mContext.stopService(intent);
    }
    
    /**
     * Sets the Notification Icon ID.
     * @param iconId The drawable resource id for the icon
     */
    public void setNotificationIcon(int iconId){
        SharedPreferences.Editor editor =  mSharedPrefs.edit();
        editor.putInt(Constants.NOTIFICATION_ICON, iconId);
        editor.commit();
    }
    
    /**
     * Sets the Application name shown in notifications
     * @param appName The application name
     */
    public void setAppName(String appName){
        SharedPreferences.Editor editor =  mSharedPrefs.edit();
        editor.putString(Constants.APP_NAME, appName);
        editor.commit();
    }
    
    /**
     * View the User's Push Notification Settings.
     * @param context The context for the Activity
     */
    public static void viewNotificationSettings(Context context){  
        Intent intent = new Intent().setClass(context, NotificationSettingsActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * The language code will use for Push Notification Settings.
     * @param code The language for the Application
     */
    public static void setLocalLanguage(LocalLanguage.LocalLanguageCode code){
    	// Static and instance-free. Setting it before StringUtil.getWordsProperties is called
    	// decides which word file the settings screen loads.
    	LocalLanguage.setLocalLanguage(code);
    }
    
    /**
     * Sets the custom notification detail.
     * Sets the layout id and the title, message, ok button and cancel button ids
     * @param customNotificationDetails
     */
    public void setCustomNotificationDetails(CustomNotificationDetails customNotificationDetails){
        SharedPreferences.Editor editor =  mSharedPrefs.edit();
        editor.putInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_ID, customNotificationDetails.getLayoutId());
        editor.putInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_TITLE_ID, customNotificationDetails.getTitleId());
        editor.putInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_MESSAGE_ID, customNotificationDetails.getMessageId());
        editor.putInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_OK_BUTTON_ID, customNotificationDetails.getOkButton());
        editor.putInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_CANCEL_BUTTON_ID, customNotificationDetails.getCancelButtonId());
        editor.commit();
    }
}
