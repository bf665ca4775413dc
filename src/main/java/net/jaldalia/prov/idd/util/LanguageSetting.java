/*
 * Applies the stored language choice to the activity's resources: "chi" selects "zh", "eng"
 * selects "en", and an empty stored value keeps the language of the current configuration.
 */
package net.jaldalia.prov.idd.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageSetting {
	
	public static void changeLanguage(Context context) {
		SharedPreferences settings = context.getSharedPreferences("hkbnidd0030", Activity.MODE_PRIVATE);
		String userLanguage = settings.getString("idd_language_setting", ""); 
		
		String sysLanguage = context.getResources().getConfiguration().locale.getLanguage();
	  
	    String updateLanguage = "";
	    if (!"".equals(userLanguage)) {
	    	if ("chi".equals(userLanguage)) {
	    		updateLanguage = "zh";
	    	} else if ("eng".equals(userLanguage)) {
	    		updateLanguage = "en";
	    	}
	    } else {
	    	updateLanguage = sysLanguage;
	    }
	    
	    Locale locale = new Locale(updateLanguage);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    // The update below casts context to Activity, so callers must pass an Activity; it keeps
	    // the current display metrics.
	    config.locale = locale;
	    ((Activity) context).getBaseContext().getResources().updateConfiguration(config, ((Activity) context).getBaseContext().getResources().getDisplayMetrics());
	}
	
}
