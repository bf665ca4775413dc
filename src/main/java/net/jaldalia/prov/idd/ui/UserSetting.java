/*
 * Builds the settings screen in code, with a language list and an entry that opens the
 * notification library's settings, all persisted to the private preferences file "hkbnidd0030".
 * onCreate must fetch the application's settings object before building the hierarchy, because
 * both listeners read or write it later. Choosing a language stores "chi" or "eng", switches the
 * default locale and resource configuration, and tells the notification library the matching
 * language code. It then finishes and relaunches this activity so every title is reloaded in the
 * new language; a result arriving in onActivityResult triggers the same finish-and-relaunch.
 */
package net.jaldalia.prov.idd.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Locale;

import net.jaldalia.prov.android.apns.client.LocalLanguage;
import net.jaldalia.prov.android.apns.client.ServiceManager;
import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;

public class UserSetting extends PreferenceActivity {
	/**
	 * Settings object taken from the application in onCreate; it is null until then, so no
	 * listener may run before onCreate has assigned it.
	 */
	private SharedPreferences iddSettings;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IddApplication iddApplication = (IddApplication) getApplicationContext();
        iddSettings = iddApplication.getIddSettings();
        this.setPreferenceScreen(createPreferenceHierarchy());
        setPreferenceDependencies();
    }

    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        
        PreferenceManager preferenceManager = getPreferenceManager();
        // Name and mode must be set before createPreferenceScreen so the list preference stores
        // "idd_language_setting" in the same file that LanguageSetting reads.
        preferenceManager.setSharedPreferencesName("hkbnidd0030");
        preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
        PreferenceScreen root = preferenceManager.createPreferenceScreen(this);

        // Dialog based preferences
        PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
        dialogBasedPrefCat.setTitle(getResources().getString(R.string.setting_title));
        root.addPreference(dialogBasedPrefCat);

        ListPreference listPref = new ListPreference(this);
        listPref.setNegativeButtonText(getResources().getString(R.string.cancel_button));
        listPref.setEntries(R.array.language_preference);
        // Entries and entry values are parallel arrays; the listener below only tests for the
        // value "chi", so every other value is treated as English.
        listPref.setEntryValues(R.array.language_val_pref);
        listPref.setKey("idd_language_setting");
        listPref.setDialogTitle(getResources().getString(R.string.language_setting));
        listPref.setTitle(getResources().getString(R.string.language_setting));
        
        listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                String languageToLoad  = "en";
                // Any value other than "chi", for example "eng" or an unexpected string, maps to
                // locale "en" and is stored as "eng".
                if("chi".equals(newValue.toString())){
                	languageToLoad = "zh";
                	// This writes through iddSettings; returning true below also lets the
                	// ListPreference persist its own chosen value under the same key.
                	SharedPreferences.Editor editor = iddSettings.edit();
                	editor.putString("idd_language_setting", "chi");
                    editor.commit();
                }else{
                	languageToLoad = "en";
                	SharedPreferences.Editor editor = iddSettings.edit();
                	editor.putString("idd_language_setting", "eng");
                    editor.commit();
                }
                
                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Only strings loaded after this call use the new locale; views already on screen
                // keep their old text, which is why the activity is restarted below.
                getBaseContext().getResources().updateConfiguration(config, null);
                /* For APNs library */
                if(languageToLoad.equals("zh")){
                	ServiceManager.setLocalLanguage(LocalLanguage.LocalLanguageCode.zh);
                }else{
                	ServiceManager.setLocalLanguage(LocalLanguage.LocalLanguageCode.en);
                }
                
                // Finishing first and then starting a fresh instance with CLEAR_TOP rebuilds the
                // hierarchy, so the titles are read again under the new locale.
                onFinish();
                Intent userSettingIntent = new Intent(UserSetting.this, UserSetting.class);
                userSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(userSettingIntent);
                return true;
            }
         });
        
        /* APNs setting */
        Preference apnsPref = new Preference(this);            
        apnsPref.setTitle(getResources().getString(R.string.apns_setting));
        
         apnsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	 
             public boolean onPreferenceClick(Preference preference) {
            	 // An empty default applies when nothing is stored yet, and it falls through to
            	 // English just like "eng".
            	 String language = iddSettings.getString("idd_language_setting", "");
            	 if ("chi".equals(language))
 				{
            		ServiceManager.setLocalLanguage(LocalLanguage.LocalLanguageCode.zh);
 				}else{
 					ServiceManager.setLocalLanguage(LocalLanguage.LocalLanguageCode.en);
 				}
            	 ServiceManager.viewNotificationSettings(UserSetting.this);
                 return true;
             }
         });
        
        root.addPreference(listPref);
        root.addPreference(apnsPref);

        return root;
    }

    private void setPreferenceDependencies() {
    	PreferenceManager preferenceManager = getPreferenceManager();
        Preference languagePref = preferenceManager.findPreference("idd_language_setting");
    	if (languagePref != null) {
        	languagePref.setDependency("idd_language_setting");
    	}
    }
    
    /**
     * Request and result codes are ignored; any result closes this screen and reopens it,
     * refreshing its text.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		onFinish();
		
		Intent intent = new Intent(this, UserSetting.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
    
    /**
     * Thin wrapper over finish, used by the language listener and onActivityResult before they
     * relaunch the screen.
     */
    public void onFinish()
    {
		super.finish();
    }
	
}
