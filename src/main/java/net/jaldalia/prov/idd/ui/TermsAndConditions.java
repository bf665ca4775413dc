/*
 * Shows the terms screen. Accept stores accept_terms_and_conditions as Y, which StartUpMenu
 * checks, asks the launcher for a home-screen shortcut and returns to StartUpMenu; Decline ends
 * the app's process. When opened with FROM_MAIN set to Y, both buttons are hidden, so the screen
 * is view-only.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;

public class TermsAndConditions extends Activity {

	private Button acceptButton;
	private Button declineButton;
	private SharedPreferences iddSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.terms_condition);
		acceptButton = (Button) findViewById(R.id.acceptButton);
		declineButton = (Button) findViewById(R.id.declineButton);

		final IddApplication iddApplication = (IddApplication) getApplicationContext();

		iddSettings = iddApplication.getIddSettings();

		String fromMain = getIntent().getStringExtra("FROM_MAIN");

		// Any other value, including a missing extra, leaves both buttons visible; INVISIBLE keeps
		// their space in the layout.
		if ("Y".equals(fromMain)) {
			acceptButton.setVisibility(Button.INVISIBLE);
			declineButton.setVisibility(Button.INVISIBLE);
		}

		acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final SharedPreferences.Editor editor = iddSettings.edit();
				editor.putString("accept_terms_and_conditions", "Y");
				// commit writes synchronously, so the flag is stored before StartUpMenu reads it.
				editor.commit();

				// create shortcut in desktop
				createDeskShortCut();

				Intent intent = new Intent(TermsAndConditions.this, StartUpMenu.class);
				startActivity(intent);
				finish();
			}
		});

		declineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int pid = android.os.Process.myPid();
				// Kills this app's own process at once, so activities are not finished through
				// their normal lifecycle.
				android.os.Process.killProcess(pid);
			}
		});
	}

	/**
	 * Methods: create shortcut when user click accept button
	 */
	public void createDeskShortCut() {
		// 創建快捷方式的Intent
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允許重複創建
		shortcutIntent.putExtra("duplicate", false);
		// 需要現實的名稱
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 快捷圖片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
				R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 快捷方式的動作
		Intent intent = new Intent(getApplicationContext(), StartUpMenu.class);
		// The shortcut opens StartUpMenu as a MAIN/LAUNCHER intent, so tapping it goes through the
		// terms check again.
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		 // Sent as a broadcast; only a launcher that listens for this action adds the shortcut,
		 // and duplicate false asks it not to add a second copy.
		 sendBroadcast(shortcutIntent);

	}

	/**
	 * Each return from the stopped state finishes this instance and starts a new one, with the
	 * same FROM_MAIN extra.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		onFinish();

		Intent intent = new Intent(TermsAndConditions.this, TermsAndConditions.class);
		// The extra is copied so a view-only instance stays view-only after the restart.
		intent.putExtra("FROM_MAIN", getIntent().getStringExtra("FROM_MAIN"));
		startActivity(intent);
	}

	public void onFinish() {

		super.finish();
	}
}
