/*
 * Main menu screen: it reads the login, keep-signed-in and SIM-change flags from the application's
 * shared settings once in onCreate, then wires each button either to the Login screen or to its
 * feature screen. Buttons that need an account check the stored "Y"/"N" login status and the
 * keep-signed-in flag, then check the network connection, apply the language setting, and finish
 * this activity before starting the target with FLAG_ACTIVITY_CLEAR_TOP. When the user is logged
 * in, the login button is swapped for a logout button, and every logout path writes "N" back to
 * the same settings. The options menu, the back key and results from sub-screens either confirm
 * logout or exit, or restart this menu so the flags are read again.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.util.LanguageSetting;
import net.jaldalia.prov.idd.util.NetworkConnectivity;

public class MainMenu extends Activity
{
	private Button mainUsageButton;
	private Button mainRateButton;
	private Button mainAddressBookButton;
	private Button mainCustomerStatementButton;
	private Button mainAboutButton;
	private Button loginButton;
	private Button mainNewsButton;
	private TextView viewTermCondition;
	/**
	 * Copy of account_login_status, read once in onCreate. The click handlers and the options menu
	 * use this cached value, so later writes to the settings only take effect after the activity
	 * is recreated.
	 */
	private String userLogonStatus;	
	/**
	 * Settings object supplied by IddApplication; every read here and every logout write goes
	 * through it.
	 */
	private SharedPreferences iddSettings;
	
	/**
	 * Shows the disconnect message as a long toast centred on the screen. It is static, so any
	 * screen with a Context can call it.
	 */
	public static void networkError(Context context)
	{
		Toast toast= Toast.makeText(context, context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_LONG);  
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) 
    {   	
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls and createLogoutButton, which look up views
        // in this layout.
        setContentView(R.layout.main);
    	
    	mainUsageButton = (Button) findViewById(R.id.mainUsageButton);
    	mainRateButton = (Button) findViewById(R.id.mainRateButton);
    	mainAddressBookButton = (Button) findViewById(R.id.mainAddressBookButton);
    	mainCustomerStatementButton = (Button) findViewById(R.id.mainCustomerStatementButton);
    	mainAboutButton = (Button) findViewById(R.id.mainAboutButton);
    	loginButton = (Button) findViewById(R.id.loginButton);
    	mainNewsButton = (Button) findViewById(R.id.mainNewsButton);    	
    	viewTermCondition = (TextView) findViewById(R.id.viewTermCondition);
    	
    	IddApplication iddApplication = (IddApplication) getApplicationContext();
    	iddSettings = iddApplication.getIddSettings();

    	// The default "N" makes a missing value behave as logged out. Any other value matches
    	// neither branch below and leaves the buttons with their default look.
    	userLogonStatus = iddSettings.getString("account_login_status", "N");

    	// The default empty string counts as not keep-signed-in. It is final so the click
    	// listeners below can capture it.
    	final String keepSignedIn = iddSettings.getString("account_keep_signed_in", "");
    	
    	String simCardNoChanged = iddSettings.getString("account_sim_card_no_changed", "N");

    	// The non-cancelable dialog appears every time the menu is created while the flag stays
    	// "Y". Nothing in this class resets the flag.
    	if ("Y".equals(simCardNoChanged)) {
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
    		builder.setMessage(getResources().getString(R.string.sim_card_msg))
    		.setCancelable(false)
    		.setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    			}
    		})
    		.show();        						
    	}
    	
    	// Logged in: the login button is replaced by a logout button. Logged out: only the usage,
    	// rate, statement and account buttons, which require an account, get their _bl
    	// backgrounds.
    	if("Y".equals(userLogonStatus)){
    		createLogoutButton();
    		
    	}else if("N".equals(userLogonStatus)){
    		mainUsageButton.setBackgroundResource(R.drawable.usage_btn_bl);
    		mainRateButton.setBackgroundResource(R.drawable.rate_btn_bl);
			mainCustomerStatementButton.setBackgroundResource(R.drawable.statement_bl);
			mainAboutButton.setBackgroundResource(R.drawable.account_btn_bl);
    	}
    	
    	viewTermCondition.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Sets the FROM_MAIN extra to "Y". Unlike the feature buttons, this handler does
    			// not finish the menu, so the menu stays underneath.
    			Intent i = new Intent(MainMenu.this, TermsAndConditions.class);
    			i.putExtra("FROM_MAIN","Y");
				MainMenu.this.startActivity(i);    				
    		}
    	});    	
    	
    	mainUsageButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
       		 
    			// The usage, rate, statement and account buttons share this gate. Login is needed
    			// only when the status is "N" and keep-signed-in is not "Y". For example, status
    			// "N" with keepSignedIn "Y" skips login and goes to the network check. A status
    			// that is neither "Y" nor "N", with keepSignedIn not "Y", makes the click do
    			// nothing.
    			if ("N".equals(userLogonStatus) && !"Y".equals(keepSignedIn)) {    			
    				Login.startLogin(MainMenu.this);
    			} else if ("Y".equals(userLogonStatus) || "Y".equals(keepSignedIn)) {	
    				// With no connection the toast is shown and the user stays on the menu.
    				if (NetworkConnectivity.isNetWorkConnected(MainMenu.this)) {
    					LanguageSetting.changeLanguage(MainMenu.this);
    					Intent usageIntent = new Intent(MainMenu.this, UsageCheck.class);
    					usageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					// onFinish finishes this menu before the target starts, so the menu is not
    					// left beneath the started screen.
    					onFinish();
    					MainMenu.this.startActivity(usageIntent);
    				} else {
    					networkError(MainMenu.this);
    				}
    			}
    		}
    	});

    	mainRateButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{	 

    			if ("N".equals(userLogonStatus) && !"Y".equals(keepSignedIn)) {    			
    				Login.startLogin(MainMenu.this);
    			} else if ("Y".equals(userLogonStatus) || "Y".equals(keepSignedIn)) {
    				if (NetworkConnectivity.isNetWorkConnected(MainMenu.this)) {
    					LanguageSetting.changeLanguage(MainMenu.this);
    					Intent rateIntent = new Intent(MainMenu.this, RateCheck.class);
    					rateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					onFinish();
    					MainMenu.this.startActivity(rateIntent);
    				} else {
    					networkError(MainMenu.this);
    				}
    			}
    		}
    	});      	

		// The address book needs neither login nor a network connection.
		mainAddressBookButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			LanguageSetting.changeLanguage(MainMenu.this);
    			Intent addressBookIntent = new Intent(MainMenu.this, AddressBook.class);
    			addressBookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			onFinish();
    			MainMenu.this.startActivity(addressBookIntent);
    		}
    	});     	

		mainCustomerStatementButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{		
    			if ("N".equals(userLogonStatus) && !"Y".equals(keepSignedIn)) {    			
    				Login.startLogin(MainMenu.this);
    			} else if ("Y".equals(userLogonStatus) || "Y".equals(keepSignedIn)) {	
    				if (NetworkConnectivity.isNetWorkConnected(MainMenu.this)) {
    					LanguageSetting.changeLanguage(MainMenu.this);
    					Intent statementIntent = new Intent(MainMenu.this, CustomerStatement.class);
    					statementIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					onFinish();
    					MainMenu.this.startActivity(statementIntent);
    				} else {
    					networkError(MainMenu.this);
    				}
    			}
    		}
    	});       	

		mainAboutButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{    			
    			if ("N".equals(userLogonStatus) && !"Y".equals(keepSignedIn)) {    			
    				Login.startLogin(MainMenu.this);
    			} else if ("Y".equals(userLogonStatus) || "Y".equals(keepSignedIn)) {	
    				if (NetworkConnectivity.isNetWorkConnected(MainMenu.this)) {
    					
    					LanguageSetting.changeLanguage(MainMenu.this);
    					Intent accountInfoIntent = new Intent(MainMenu.this, AccountInfo.class);
    					accountInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					onFinish();
    					MainMenu.this.startActivity(accountInfoIntent);
    					
    				} else {
    					networkError(MainMenu.this);
    				}
    			}
    		}
    	});
    	
    	
		// When logged in, createLogoutButton has already removed this view from the layout, so
		// this listener only has an effect for logged-out users.
		loginButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			LanguageSetting.changeLanguage(MainMenu.this);
    			Intent loginIntent = new Intent(MainMenu.this, Login.class);
    			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			onFinish();
    			MainMenu.this.startActivity(loginIntent);    			
    		}
    	});
		
    	// The news button also skips the login and network checks. Unlike the other buttons, it
    	// leaves this menu running underneath News.
    	mainNewsButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			LanguageSetting.changeLanguage(MainMenu.this);
    			Intent newsIntent = new Intent(MainMenu.this, News.class);
    			newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			MainMenu.this.startActivity(newsIntent);
    		}    		
    	});
    }
	
    /**
     * Call this only after setContentView, because it looks up loginLinear and loginButton in the
     * inflated layout. It removes the login button from that layout and adds a new logout button
     * in its place. Confirming logout clears the status, pps and password, sets
     * idd_account_password_encryped to "N", then opens Login with the logout_app extra and
     * finishes this menu.
     */
    public void createLogoutButton(){
    	Button logoutButton = new Button(this);
    	logoutButton.setBackgroundResource(R.drawable.logout_btn_selector);    	
    	
    	// The 76 and 39 are raw pixel sizes, because LayoutParams does no density conversion.
    	RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(76, 39);    	
    			
    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.loginLinear);
    	loginButton = (Button) findViewById(R.id.loginButton);
    	
    	linearLayout.removeView(loginButton);
    	linearLayout.addView(logoutButton, rlParams);    	
    	
    	logoutButton.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View arg0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
    			builder.setMessage(getResources().getString(R.string.confirm_logout))
    				   .setCancelable(false)
    				   .setPositiveButton(getResources().getString(R.string.dialog_ok),
    							 				  new DialogInterface.OnClickListener() {
    				   		public void onClick(DialogInterface dialog, int id) {
    				   			SharedPreferences.Editor editor = iddSettings.edit();
    				   			editor.putString("account_login_status", "N");
    				   			editor.putString("account_pps", "");
    				   			editor.putString("account_password", "");
    				   			editor.putString("idd_account_password_encryped", "N");
    				   			// commit writes synchronously, so the cleared values are stored
    				   			// before Login starts.
    				   			editor.commit();
    				   			
    				   			Intent logoutIntent = new Intent(MainMenu.this, Login.class);
    				   			logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				   			logoutIntent.putExtra("logout_app", "Y");
    				   			
    				   			onFinish();
    				   			MainMenu.this.startActivity(logoutIntent);
    				   			MainMenu.this.finish();
    				   		}
    				   })
    				   .setNegativeButton(getResources().getString(R.string.dialog_cancel),
    				   				new DialogInterface.OnClickListener() {
    				   		public void onClick(DialogInterface dialog, int id) {
    				   			dialog.dismiss();
    				   		}
    				   }).show();
    		}
    	});  	    	
    }
    
	/* return true for the option menu shown*/
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);	
	
		// The menu is built from the cached status: id 3 (logout) when "Y", otherwise id 6
		// (login). Ids 4 (about) and 5 (settings) are always added. onOptionsItemSelected switches
		// on these same ids, so both places must change together.
		if ("Y".equals(userLogonStatus)) {
			 menu.add(0,  3, 1, getResources().getString(R.string.menu_logout)).setIcon(getResources().getDrawable(R.drawable.menu_logout_selector));
		} else {
			 menu.add(0,  6, 1, getResources().getString(R.string.menu_login)).setIcon(getResources().getDrawable(R.drawable.menu_logout_selector));
		}
		menu.add(0,  4, 1, getResources().getString(R.string.menu_about)).setIcon(getResources().getDrawable(R.drawable.menu_about_selector));	
		menu.add(0,  5, 1, getResources().getString(R.string.menu_setting)).setIcon(getResources().getDrawable(R.drawable.menu_setting_selector));
		
		// A LayoutInflater accepts setFactory only once, so this call depends on the menu being
		// created once per activity instance.
		setMenuBackground();
		
		return true;
	}
	
	/**
	 * It hooks inflation of the icon-menu item view by its class name and sets the item text to
	 * black. The colour is set in a posted Runnable, so it runs after inflation finishes and the
	 * view has its style. For any other name, or when inflation throws, it returns null, and the
	 * inflater then creates the view itself.
	 */
	protected void setMenuBackground() {
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {   
			public View onCreateView(String name, Context context, AttributeSet attrs) {   
				if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {   
					try {   
						LayoutInflater li = getLayoutInflater();  
						final View view = li.createView( name, null, attrs );   
						new Handler().post( new Runnable() {   
							public void run() { 
								((TextView) view).setTextColor( Color.BLACK ); 
							}   
						} );   
						return view;   
					} catch ( InflateException e ) {   
						e.printStackTrace(); 
					} catch ( ClassNotFoundException e ) {   
						e.printStackTrace(); 
					}   
				}   
				return null; 
			}   
		} );   
	}

	/* called by the option menu to handle the selected item */	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The ids match those added in onCreateOptionsMenu. Logout here (case 3) clears the
		// status, pps and password but leaves idd_account_password_encryped untouched.
		switch (item.getItemId())
		{
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
		
			builder.setMessage(getResources().getString(R.string.confirm_logout))
				   .setCancelable(false)
				   .setPositiveButton(getResources().getString(R.string.dialog_ok),
															  new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {

						   SharedPreferences.Editor editor = iddSettings.edit();
			   			   editor.putString("account_login_status", "N");
			   			   editor.putString("account_pps", "");
			   			   editor.putString("account_password", "");
			   			   editor.commit();

			   			   Intent loginIntent = new Intent(MainMenu.this, Login.class);
			   			   loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   			   loginIntent.putExtra("logout_app", "Y");
			   			   onFinish();
			   			   MainMenu.this.startActivity(loginIntent);
			   			   finish();
					   }
				   })
				   .setNegativeButton(getResources().getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
					   }
				   }).show();

			break;
			
		case 4:
			TextView copyrightView = new TextView(this);
			copyrightView.setText(getResources().getString(R.string.copyright));
			copyrightView.setTextSize(14);
				
			AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(MainMenu.this);
			aboutBuilder.setIcon(R.drawable.icon50)
					.setTitle(getResources().getString(R.string.app_name))
					.setView(copyrightView);
			
			
				   aboutBuilder.setCancelable(false)
				   .setPositiveButton(getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}

							})
							.show();
			break;

		case 5:
			Intent userSettingIntent = new Intent(MainMenu.this, UserSetting.class);
			userSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 is never checked. onActivityResult restarts this menu whatever comes
			// back, so changed settings or login status are read again.
			startActivityForResult(userSettingIntent,0);
			break;	

		case 6:
			Intent loginIntent = new Intent(MainMenu.this, Login.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(loginIntent, 0);
			break;				
				   
		}

		// It returns true for every id, unknown ones included, so no selection reaches the default
		// handling.
		return true;
	}

	public void onAttachedToWindow()
    {
        //Get the reference of the window; from 4.0 on, its type can't change once it is added
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        // This runs before the super call, while the window is being attached, on releases
	        // older than 4.0 only.
	        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
	    }
        //When window is attached, call the super
        super.onAttachedToWindow();
    }



 
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
 	    boolean hasConsumed = false;
 	    
 	    // Back (first press only, not an auto-repeat) and Home both open the exit dialog and are
 	    // consumed. Other keys return false without calling super.onKeyDown.
 	    if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode==KeyEvent.KEYCODE_HOME) {
 	    	confirmLogout();
 	    	hasConsumed = true;
 	    }
 	    
 	   return hasConsumed;
 		 
 	 }

 	/**
 	 * Exit confirmation. OK stores status "N" but keeps the saved pps and password, then finishes
 	 * the activity. Cancel just closes the dialog.
 	 */
 	public void confirmLogout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.exit_idd_0030))
			   .setCancelable(false)
			   .setPositiveButton(getResources().getString(R.string.dialog_ok),
						  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							 SharedPreferences.Editor editor = iddSettings.edit();
				   			  editor.putString("account_login_status", "N");
				   			  editor.commit();
							  finish();
					   }
			   })
			   .setNegativeButton(getResources().getString(R.string.dialog_cancel),
						  new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
							return;
					   }
			   }).show();
 	}    

	/**
	 * This runs for any request and result from the settings or login screen. It finishes this
	 * instance and starts a fresh MainMenu, so onCreate reads the settings again and rebuilds the
	 * buttons and menu.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		this.onFinish();
		Intent mainIntent = new Intent(MainMenu.this, MainMenu.class);
		this.startActivity(mainIntent);
	}
 	
	/**
	 * Thin wrapper over Activity.finish. The anonymous listeners call it unqualified, and it
	 * resolves to this activity.
	 */
	public void onFinish(){
		super.finish();
	}
}
