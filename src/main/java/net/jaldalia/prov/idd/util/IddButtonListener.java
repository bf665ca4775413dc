/*
 * Routes clicks from the shared menu buttons to their screens, using the context passed to the
 * constructor for every action. The about, usage, rate and statement buttons first check for an
 * active network and show a centred long toast if there is none; address book, home and news skip
 * that check. Most targets reapply the stored language, then the source activity is finished and
 * the target is started with CLEAR_TOP. The back button only finishes the source. Click handling
 * uses only fromActivity, never this object's own Activity state.
 */
package net.jaldalia.prov.idd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.ui.AccountInfo;
import net.jaldalia.prov.idd.ui.AddressBook;
import net.jaldalia.prov.idd.ui.CustomerStatement;
import net.jaldalia.prov.idd.ui.MainMenu;
import net.jaldalia.prov.idd.ui.News;
import net.jaldalia.prov.idd.ui.RateCheck;
import net.jaldalia.prov.idd.ui.UsageCheck;

public class IddButtonListener extends Activity implements View.OnClickListener {
	/**
	 * Must be an Activity: finishSelf and LanguageSetting both cast it, so any other Context
	 * throws ClassCastException on every path that reaches them.
	 */
	private Context fromActivity;
	
	public IddButtonListener(Context activity) {
		fromActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Static so other screens can show the same message without creating a listener.
	 */
	public static void networkError(Context context) {
		Toast toast = Toast.makeText(context, context.getResources().getString(R.string.network_disconnect), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * A click from a view whose id matches none of these buttons does nothing.
	 */
	public void onClick(View commonMenu) {
		if (commonMenu.getId() == R.id.aboutButton) {
			if(NetworkConnectivity.isNetWorkConnected(fromActivity)){
				// The language is reapplied before the intent is built so the target screen loads
				// its strings in the stored language.
				LanguageSetting.changeLanguage(fromActivity);
				Intent accountInfoIntent = new Intent(fromActivity, AccountInfo.class);
				accountInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// finish only schedules the source to close, so starting the next screen from it
				// right afterward still works.
				finishSelf(fromActivity);
				
				fromActivity.startActivity(accountInfoIntent);
			}else{
				networkError(fromActivity);
			}
		} else if (commonMenu.getId() == R.id.addressBookButton) {
			LanguageSetting.changeLanguage(fromActivity);
			Intent addressBookIntent = new Intent(fromActivity, AddressBook.class);
			addressBookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			finishSelf(fromActivity);
			
			fromActivity.startActivity(addressBookIntent);
		} else if (commonMenu.getId() == R.id.usageButton) {
			if(NetworkConnectivity.isNetWorkConnected(fromActivity)){
				LanguageSetting.changeLanguage(fromActivity);
				Intent usageIntent = new Intent(fromActivity, UsageCheck.class);
				usageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				finishSelf(fromActivity);
				
				fromActivity.startActivity(usageIntent);
			}else{
				networkError(fromActivity);
			}
		} else if (commonMenu.getId() == R.id.rateButton) {
			if(NetworkConnectivity.isNetWorkConnected(fromActivity)){
				LanguageSetting.changeLanguage(fromActivity);
				Intent rateIntent = new Intent(fromActivity, RateCheck.class);
				rateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				finishSelf(fromActivity);
				
				fromActivity.startActivity(rateIntent);
			}else{
				networkError(fromActivity);
			}
		} else if (commonMenu.getId() == R.id.customerStatementButton) {
			if(NetworkConnectivity.isNetWorkConnected(fromActivity)){
				LanguageSetting.changeLanguage(fromActivity);
				Intent statementIntent = new Intent(fromActivity, CustomerStatement.class);
				statementIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				finishSelf(fromActivity);
				
				fromActivity.startActivity(statementIntent);
			}else{
				networkError(fromActivity);
			}
		} else if (commonMenu.getId() == R.id.homeButton) {
			// Home and news skip both the network check and the language refresh.
			Intent mainMenuIntent = new Intent(fromActivity, MainMenu.class);
			mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			finishSelf(fromActivity);
			
			fromActivity.startActivity(mainMenuIntent);
		} else if (commonMenu.getId() == R.id.mainNewsButton) {
			Intent newsIntent = new Intent(fromActivity, News.class);
			newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			finishSelf(fromActivity);
			
			fromActivity.startActivity(newsIntent);
		} else if (commonMenu.getId() == R.id.backButton) {
			finishSelf(fromActivity);
		}
	}
	
	/**
	 * Closes the activity that owns the buttons; the cast throws if the context is not an
	 * Activity.
	 */
	public void finishSelf(Context fromContext){
		Activity activity = (Activity) fromContext;
		activity.finish();
	}
}
