/*
 * Shows one pushed notification full screen, with its title, message and an optional link taken
 * from the launching intent's extras. If shared preferences hold a non-zero layout id, that layout
 * is used and filled through the stored view ids. Otherwise a vertical layout is built in code. In
 * both cases an OK button appears only when the uri starts with http:, https:, tel: or geo:, and
 * it opens the uri with ACTION_VIEW. Cancel only closes the screen.
 */
package net.jaldalia.prov.android.apns.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Properties;

public class NotificationDetailsActivity extends Activity {

	private static final String TAG = LogUtil.makeLogTag(NotificationDetailsActivity.class);
	private String callbackActivityPackageName;
	private String callbackActivityClassName;
	private Context context;
	/**
	 * The word table is loaded once per instance and used only for the default dialog's button
	 * labels.
	 */
	private Properties properties = StringUtil.getWordsProperties();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		// Must run before any setContentView call, because Android rejects requestWindowFeature
		// once content has been added.
		setFullScreen(this); // Full screen
		
		// Reads the same private preferences file that NotificationPreferences and
		// NotificationService use.
		SharedPreferences sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		callbackActivityPackageName = sharedPrefs.getString(Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, "");
		callbackActivityClassName = sharedPrefs.getString(Constants.CALLBACK_ACTIVITY_CLASS_NAME, "");

		Intent intent = getIntent();
		
		String notificationPid = intent.getStringExtra(Constants.NOTIFICATION_PID);
		String notificationTitle = intent.getStringExtra(Constants.NOTIFICATION_TITLE);
		String notificationMessage = intent.getStringExtra(Constants.NOTIFICATION_MESSAGE);
		String notificationUri = intent.getStringExtra(Constants.NOTIFICATION_URI);
		
		LogUtil.d(TAG, "notificationId=" + notificationPid);
		LogUtil.d(TAG, "notificationTitle=" + notificationTitle);
		LogUtil.d(TAG, "notificationMessage=" + notificationMessage);
		LogUtil.d(TAG, "notificationUri=" + notificationUri);
		
		NotificationPreferences pref = new NotificationPreferences(context);
		
		// Every getter returns 0 when nothing is stored, and 0 is never a valid Android resource
		// id, so 0 means "not configured" throughout.
		int layoutId = pref.getCustomNotificationDetailsLayoutId();
		int titleId = pref.getCustomNotificationDetailsLayoutTitleId();
		int messageId = pref.getCustomNotificationDetailsLayoutMessageId();
		int okId = pref.getCustomNotificationDetailsLayoutOkButtonId();
		int cancelId = pref.getCustomNotificationDetailsLayoutCancelButtonId();
		
		// Each child id is checked on its own, so a custom layout may leave out the title, message
		// or either button.
		if (layoutId != 0) { // use custom layout
			setContentView(layoutId);
			if (titleId != 0) {
				TextView title = (TextView) findViewById(titleId);
				title.setText(notificationTitle);
			}
			if (messageId != 0) {
				TextView message = (TextView) findViewById(messageId);
				message.setText(notificationMessage);
			}
			if (okId != 0) {
				final String uri = notificationUri;
				final Button ok = (Button) findViewById(okId);
				ok.setVisibility(View.GONE);
				if (uri != null
						&& uri.length() > 0
						&& (uri.startsWith("http:") || uri.startsWith("https:")
								|| uri.startsWith("tel:") || uri.startsWith("geo:"))) {
					ok.setVisibility(View.VISIBLE);
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The uri is final and already passed this test, so the view intent
							// always starts here, and the activity closes after every click.
							if (uri != null
									&& uri.length() > 0
									&& (uri.startsWith("http:") || uri.startsWith("https:")
											|| uri.startsWith("tel:") || uri.startsWith("geo:"))) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
								startActivity(intent);
							}
							finish();
						}
						
					});
				}
			}
			// Cancel starts nothing; it only closes this activity.
			if (cancelId != 0) {
				Button cancel = (Button) findViewById(cancelId);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
					
				});
			}
		} else { // use default dialog
			// Default path, used whenever no custom layout id is stored.
			View rootView = createView(notificationTitle, notificationMessage, notificationUri);
			setContentView(rootView);
		}				
	}

	/**
	 * Stacks a bold 18sp centred title, a 14sp centred message and a centred button row; the row
	 * holds OK and Cancel for a supported uri, otherwise Cancel alone. Padding, margins and button
	 * widths are in pixels.
	 */
	private View createView(String title, String message, final String uri) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(layoutParams);

		TextView textTitle = new TextView(this);
		textTitle.setText(title);
		textTitle.setTextSize(18);
		textTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		textTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.setMargins(30, 30, 30, 0);
		textTitle.setLayoutParams(titleLayoutParams);
		linearLayout.addView(textTitle);

		TextView textDetails = new TextView(this);
		textDetails.setText(message);
		textDetails.setTextSize(14);
		textDetails.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		detailsLayoutParams.setMargins(30, 10, 30, 20);
		textDetails.setLayoutParams(detailsLayoutParams);
		linearLayout.addView(textDetails);

		Button okButton = new Button(this);
		// The label comes from the word table under the key "ok" and is passed through
		// decodeISO88591 before display.
		okButton.setText(StringUtil.decodeISO88591(properties.getProperty("ok")));
		okButton.setWidth(100);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the custom layout's OK, finish runs only inside the scheme test; because
				// the button is added only when that test passes, a click still always closes the
				// screen.
				if (uri != null
						&& uri.length() > 0
						&& (uri.startsWith("http:") || uri.startsWith("https:")
								|| uri.startsWith("tel:") || uri.startsWith("geo:"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(intent);
					
					finish();
				}
			}
		});
		
		Button cancelButton = new Button(this);
		cancelButton.setText(StringUtil.decodeISO88591(properties.getProperty("cancel")));
		cancelButton.setWidth(100);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setGravity(Gravity.CENTER);
		// The same scheme test as the listener, so OK is never shown for a uri it would refuse to
		// open.
		if (uri != null && uri.length() > 0
				&& (uri.startsWith("http:") || uri.startsWith("https:")
						|| uri.startsWith("tel:") || uri.startsWith("geo:"))) {
			innerLayout.addView(okButton);
		}
		innerLayout.addView(cancelButton);
		linearLayout.addView(innerLayout);
		
		return linearLayout;
	}

	/**
	 * Set Full Screen
	 * 
	 * @param activity the activity to show without status bar and title bar
	 */
	public void setFullScreen(Activity activity) {
		//No Status Bar
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//No Title Bar
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
