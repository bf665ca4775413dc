/*
 * Opens the private preferences file that all screens share; screens cast their application
 * context to this class to reach it.
 */
package net.jaldalia.prov.idd.project;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application object; every screen reads its settings through it.
 */
public class IddApplication extends Application {

	/**
	 * The settings file "hkbnidd0030", the one LanguageSetting and UserSetting read too.
	 */
	public SharedPreferences getIddSettings() {
		return getSharedPreferences("hkbnidd0030", MODE_PRIVATE);
	}
}
