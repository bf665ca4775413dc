/*
 * Acts as the startup gate: it sends the user to TermsAndConditions until
 * accept_terms_and_conditions is Y. Once the terms are accepted, it makes sure
 * idd_language_setting holds a value, applying a saved choice to the app's resources when it
 * differs from the current locale. It then passes the language to ServiceManager, configures and
 * starts that service's notifications, and after one second applies LanguageSetting and opens
 * MainMenu.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import java.util.Locale;

import net.jaldalia.prov.android.apns.client.CustomNotificationDetails;
import net.jaldalia.prov.android.apns.client.LocalLanguage;
import net.jaldalia.prov.android.apns.client.ServiceManager;
import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.util.LanguageSetting;

public class StartUpMenu extends Activity {

	private SharedPreferences iddSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.startup);
		final IddApplication iddApplication = (IddApplication) getApplicationContext();
		iddSettings = iddApplication.getIddSettings();

		// The default N means a missing key counts as not accepted.
		String acceptTandC = iddSettings.getString("accept_terms_and_conditions", "N");
		String language = iddSettings.getString("idd_language_setting", "");
		if ("Y".equals(acceptTandC)) {

			final SharedPreferences.Editor editor = iddSettings.edit();

			// Set language setting
			if ("".equals(language)) {
				// With no saved value, the setting is derived from the system language: zh gives
				// chi, and for example fr gives eng.
				String localLanguage = getResources().getConfiguration().locale.getLanguage();
				String updateLanguage;
				if ("zh".equals(localLanguage)) {
					updateLanguage = "chi";
				} else {
					updateLanguage = "eng";
				}

				editor.putString("idd_language_setting", updateLanguage);
				editor.commit();
			} else {
				// If the saved language differs from the system language,
				// switch the app locale to the saved language.
				String appLang = getResources().getConfiguration().locale.getLanguage();
				String updateLanguage;
				// Any saved value other than chi maps to en.
				if ("chi".equals(language)) {
					updateLanguage = "zh";
				} else {
					updateLanguage = "en";
				}

				if (!updateLanguage.equals(appLang)) {
					Locale updateLocale = new Locale(updateLanguage);
					// Changes both the JVM default locale and the base context's resources, so
					// strings loaded afterwards use the saved language.
					Locale.setDefault(updateLocale);
					Configuration updateConfiguration = new Configuration();
					updateConfiguration.locale = updateLocale;
					getBaseContext().getResources().updateConfiguration(updateConfiguration, null);
				}
			}

			// Read again after the commit so a value written on the first run is seen here.
			String appLanguage = iddSettings.getString("idd_language_setting", "");

			if ("chi".equals(appLanguage)) {
				ServiceManager.setLocalLanguage(LocalLanguage.LocalLanguageCode.zh);
			} else {
				ServiceManager.setLocalLanguage(LocalLanguage.LocalLanguageCode.en);
			}

			ServiceManager service = ServiceManager.getInstance(this);
			CustomNotificationDetails custom = new CustomNotificationDetails();
			custom.setLayoutId(R.layout.notification_details);
			custom.setTitleId(R.id.title);
			custom.setMessageId(R.id.message);
			custom.setOkButton(R.id.apnsOKButton);
			custom.setCancelButtonId(R.id.apnsCancelButton);
			service.setCustomNotificationDetails(custom);

			String appName = "IDD_0030";
			service.setAppName(appName);
			service.setNotificationIcon(R.drawable.icon);
			service.startService();

			// This Handler is created on the main thread in onCreate, so the runnable runs there
			// after 1000 ms; finish removes this screen so Back does not return to it.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					LanguageSetting.changeLanguage(StartUpMenu.this);

					Intent intent = new Intent(StartUpMenu.this, MainMenu.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}, 1000);
		} else {
			// Finishing here means that leaving the terms screen does not land back on this
			// splash.
			Intent intent = new Intent(StartUpMenu.this, TermsAndConditions.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}
}
