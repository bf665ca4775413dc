/*
 * Builds, in code, a settings screen for push notifications: an on/off switch, sound and vibrate
 * checkboxes and a language list, all saved to the shared preference file named by
 * Constants.SHARED_PREFERENCE_NAME. Every label comes from the words loaded by
 * StringUtil.getWordsProperties and is passed through decodeISO88591. Flipping the switch saves
 * the flag, then starts or stops the notification service through ServiceManager. Choosing a
 * language stores it via NotificationPreferences and runs HttpUtil.register on a new thread. The
 * other three entries depend on the switch, so they are greyed out while it is off.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Properties;

public class NotificationSettingsActivity extends PreferenceActivity {
    private static final String TAG = LogUtil.makeLogTag(NotificationSettingsActivity.class);

    /**
     * Holds this activity so the anonymous listeners can pass it to NotificationPreferences,
     * ServiceManager and HttpUtil. Because it is an Activity, ServiceManager.init records this
     * activity's package and class name.
     */
    private Context context = this;
    /**
     * Loaded once when the activity is constructed, so every label on this screen, including those
     * set later by the listeners, uses the words of the language current at that moment.
     */
    private Properties properties = StringUtil.getWordsProperties();

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringUtil.decodeISO88591(properties.getProperty("notification.settings")));
        // The screen must be attached before setPreferenceDependencies runs, because that method
        // finds entries by key through findPreference.
        setPreferenceScreen(createPreferenceHierarchy());
        setPreferenceDependencies();

        // The title set while building assumes "enabled", but the checkbox has by now read its
        // saved value, which may be false. The title is corrected here from that saved state.
        CheckBoxPreference notifyPref = (CheckBoxPreference) getPreferenceManager().findPreference(Constants.SETTINGS_NOTIFICATION_ENABLED);
        if(notifyPref.isChecked()){
		    notifyPref.setTitle(StringUtil.decodeISO88591(properties.getProperty("notifications.enabled")));
        } else{
		    notifyPref.setTitle(StringUtil.decodeISO88591(properties.getProperty("notifications.disabled")));
        }
        
    }
    
    @SuppressWarnings({ "unchecked", "deprecation", "rawtypes" })
	private PreferenceScreen createPreferenceHierarchy() {
        LogUtil.d(TAG, "createSettingsPreferenceScreen()...");
        PreferenceManager preferenceManager = this.getPreferenceManager();
        // Naming the file and mode before creating the screen makes every checkbox and the list
        // persist into the same private file that ServiceManager and NotificationPreferences use.
        preferenceManager.setSharedPreferencesName(Constants.SHARED_PREFERENCE_NAME);
        preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
        PreferenceScreen root = preferenceManager.createPreferenceScreen(this);
        CheckBoxPreference notifyPref = new CheckBoxPreference(this);
        notifyPref.setKey(Constants.SETTINGS_NOTIFICATION_ENABLED);
        notifyPref.setTitle(StringUtil.decodeISO88591(properties.getProperty("notifications.enabled")));
        notifyPref.setSummaryOn(StringUtil.decodeISO88591(properties.getProperty("receive.push.messages")));
        notifyPref.setSummaryOff(StringUtil.decodeISO88591(properties.getProperty("do.not.receive.push.messages")));
        // On first run, before anything is saved, notifications start out on.
        notifyPref.setDefaultValue(Boolean.TRUE);
        notifyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
		        // A checkbox delivers a Boolean, so toString gives "true" or "false" and valueOf
		        // turns it back into the flag.
		        boolean checked = Boolean.valueOf(newValue.toString());
		        NotificationPreferences pref = new NotificationPreferences(context);
		        if(checked){
		        	// The framework saves the new value only after this listener returns true. The
		        	// flag is therefore written and committed here first, so startService, which
		        	// checks NotificationPreferences.isNotificationEnabled, already sees it.
		        	SharedPreferences sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		        	SharedPreferences.Editor editor = sharedPrefs.edit();
		        	editor.putBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true);
		            editor.commit();
		        	ServiceManager serviceManager = ServiceManager.getInstance(context);  
		            // Copies the app name and icon from NotificationPreferences into the keys that
		            // ServiceManager writes, before the service is started or stopped.
		            serviceManager.setAppName(pref.getAppName());  
		            serviceManager.setNotificationIcon(pref.getNotificationIcon());
		            serviceManager.startService();
				    preference.setTitle(StringUtil.decodeISO88591(properties.getProperty("notifications.enabled")));
		        } else {
		        	SharedPreferences sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		        	SharedPreferences.Editor editor = sharedPrefs.edit();
		        	editor.putBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, false);
		            editor.commit();
		        	ServiceManager serviceManager = ServiceManager.getInstance(context);  
		            serviceManager.setAppName(pref.getAppName());  
		            serviceManager.setNotificationIcon(pref.getNotificationIcon());
		            serviceManager.stopService();
				    preference.setTitle(StringUtil.decodeISO88591(properties.getProperty("notifications.disabled")));
		        }
				// Returning true lets the checkbox accept and save the new state; false would
				// leave it unchanged.
				return true;
			}
        	
        });
        CheckBoxPreference soundPref = new CheckBoxPreference(this);
        soundPref.setKey(Constants.SETTINGS_SOUND_ENABLED);
        soundPref.setTitle(StringUtil.decodeISO88591(properties.getProperty("sound")));
        soundPref.setSummary(StringUtil.decodeISO88591(properties.getProperty("play.a.sound.for.notifications")));
        soundPref.setDefaultValue(Boolean.TRUE);
        CheckBoxPreference vibratePref = new CheckBoxPreference(this);
        vibratePref.setKey(Constants.SETTINGS_VIBRATE_ENABLED);
        vibratePref.setTitle(StringUtil.decodeISO88591(properties.getProperty("vibrate")));
        vibratePref.setSummary(StringUtil.decodeISO88591(properties.getProperty("vibrate.the.phone.for.notifications")));
        vibratePref.setDefaultValue(Boolean.TRUE);
        
        ListPreference languageListPref = new ListPreference(this);
        CharSequence[] entries = {
        		StringUtil.decodeISO88591(properties.getProperty("notification.language.zh")), 
        		StringUtil.decodeISO88591(properties.getProperty("notification.language.en"))
        		};
        // These codes are what gets saved under SETTINGS_LANGUAGE; they line up index for index
        // with the display names above.
        CharSequence[] entryValues = {"zh", "en"};
        languageListPref.setEntries(entries);
        languageListPref.setEntryValues(entryValues);
        languageListPref.setDialogTitle(StringUtil.decodeISO88591(properties.getProperty("notification.language")));
        languageListPref.setKey(Constants.SETTINGS_LANGUAGE);
        languageListPref.setTitle(StringUtil.decodeISO88591(properties.getProperty("notification.language")));
        languageListPref.setSummary(StringUtil.decodeISO88591(properties.getProperty("notification.setting.language")));
        // The default is "zh", the first entry.
        languageListPref.setDefaultValue(entryValues[0]);
        languageListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				LogUtil.d(TAG, "languageListPref newValue = " + newValue);
		        
		        NotificationPreferences notificationPreferences = new NotificationPreferences(context);
		        // Only "zh" maps to the zh code; any other value, such as "en", becomes en.
		        notificationPreferences.setNotificationLanguage(newValue.equals("zh") 
		        		? LocalLanguage.LocalLanguageCode.zh : LocalLanguage.LocalLanguageCode.en);
		        
		        // HttpUtil.register runs on its own thread so the settings screen does not wait
		        // for it.
		        Thread updateSettingLanguageThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						HttpUtil.register(context);
					}
				});
		        updateSettingLanguageThread.start();
				return true;
			}
		});
        
        // The order of these calls is the order the entries appear on screen.
        root.addPreference(notifyPref);
        root.addPreference(soundPref);
        root.addPreference(vibratePref);
        root.addPreference(languageListPref);
        
        return root;
    }  
    
    @SuppressWarnings("deprecation")
	private void setPreferenceDependencies() {
        Preference soundPref = getPreferenceManager().findPreference(Constants.SETTINGS_SOUND_ENABLED);
        if (soundPref != null) {
        	soundPref.setDependency(Constants.SETTINGS_NOTIFICATION_ENABLED);
        }
        Preference vibratePref = getPreferenceManager().findPreference(Constants.SETTINGS_VIBRATE_ENABLED);
        if (vibratePref != null) {
        	vibratePref.setDependency(Constants.SETTINGS_NOTIFICATION_ENABLED);
        }
        
        Preference languageListPref = getPreferenceManager().findPreference(Constants.SETTINGS_LANGUAGE);
        if(languageListPref != null){
        	languageListPref.setDependency(Constants.SETTINGS_NOTIFICATION_ENABLED);
        }
    }
}
