/*
 * Lists the device's contacts that have a phone number, sorted by the contacts provider's sort key
 * with localized collation. A strip of letters beside the list jumps it to the first contact under
 * the touched letter, and tapping a contact opens the Call screen. onCreate wires the footer, the
 * checkbox, the row clicks and the letter strip. onResume and the checkbox listener start
 * asynchronous contact queries, and ContactQueryHandler turns each non-empty result into
 * contentValuesList and a new ListAdapter; the ListAdapter in turn refills sectionsList, which the
 * letter strip reads. When the checkbox is ticked, its listener opens the phone cursor before
 * starting the query, because the result handler walks that cursor to choose contacts by their
 * numbers.
 */
package net.jaldalia.prov.idd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.util.IddButtonListener;

/**
 * Each list row is shown from contentValuesList through ListAdapter, so a row's position, its item
 * id and its index in that list are the same number.
 */
public class AddressBook extends Activity{
	/**
	 * Posts the show and hide changes of the letter popup from the touch handler.
	 */
	private Handler mHandler;
    /**
     * Popup that shows the touched letter while a finger is on the letter strip.
     */
    private TextView mDialogText;
    /**
     * Only used in onCreate to derive letterHeight and letterSize from the screen height.
     */
    private float mHeight;
	private ListView personList;
	private BaseAdapter adapter;
	/**
	 * Rows of the contact list, each holding CONTACTID, name and sort_key; replaced only when a
	 * query returns at least one contact.
	 */
	private List<ContentValues> contentValuesList;
	/**
	 * One entry per list row, holding that row's index letter in list order, so indexOf gives the
	 * first row under a letter; each new ListAdapter refills it.
	 */
	private List<String> sectionsList = new ArrayList<String>();
	private AsyncQueryHandler asyncQuery;
	    /**
	     * Same per-row letters as an array, written by the ListAdapter constructor and served
	     * through SectionIndexer.
	     */
	    private String[] sections;
	    /**
	     * Maps each strip letter to its position in letters; the touch handler only uses it to
	     * check that a touched letter is known.
	     */
	    private HashMap<String, Integer> alphaIndexer;
	    /**
	     * The touch handler maps row indexes onto this order.
	     */
	    private static final String[] letters = { "#", "A", "B", "C", "D", "E",
	            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
	            "S", "T", "U", "V", "W", "X", "Y", "Z" };
		LinearLayout letterLayout;
		LinearLayout.LayoutParams letterLayoutParams;
		
		private final String[] PEOPLE_PROJECTION = new String[] {
	            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
	            ContactsContract.Contacts.HAS_PHONE_NUMBER,
	   };
		/**
		 * Used both as the ContentValues key and as the column in the ORDER BY clause, giving
		 * "sort_key COLLATE LOCALIZED asc".
		 */
		private static final String SORT_KEY = "sort_key"; 	
		private static final String NAME = "name"; 
		private static final String NUMBER = "number"; 
		
		// Selects which contacts are listed.
		// If value = 0, all contacts having a phone number are shown;
		// If value = 1, only contacts having a number that matches none
		// of the local dialling patterns are shown.
		private int interTelFlag = 0;
		/**
		 * Cursor over every phone-number row, opened by the checkbox listener and read row by row
		 * in onQueryComplete while interTelFlag is 1.
		 */
		private Cursor phone;
		
		/**
		 * Defaults only; onCreate overwrites letterHeight and letterSize from the screen height
		 * before the letter rows are built.
		 */
		private int letterHeight = 11;
		private int letterSize = 9;
		private int letterPadding = 0;
		
		private SharedPreferences iddSettings;
		private CheckBox selectInterTelBox;
		/**
		 * "Y" means logged in; read once in onCreate, so the options menu reflects the status at
		 * the time this screen was created.
		 */
		private String userLogonStatus;
		int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial);
		
		// The cast works only while the application class is IddApplication; anything else throws
		// ClassCastException here.
		IddApplication iddApplication = (IddApplication) getApplicationContext();
		iddSettings = iddApplication.getIddSettings();
		
		/* Footer */
		final Button usageButton = (Button) findViewById(R.id.usageButton);
		final Button rateButton = (Button) findViewById(R.id.rateButton);
		final Button addressBookButton = (Button) findViewById(R.id.addressBookButton);
		final Button customerStatementButton = (Button) findViewById(R.id.customerStatementButton);
		final Button aboutButton = (Button) findViewById(R.id.aboutButton);
		
		// Must be read here, before the options menu is built, because the menu offers either
		// logout or login from this value.
		userLogonStatus = iddSettings.getString("account_login_status", "");
		
		usageButton.setOnClickListener(new IddButtonListener(this));
		rateButton.setOnClickListener(new IddButtonListener(this));
		addressBookButton.setOnClickListener(new IddButtonListener(this));
		customerStatementButton.setOnClickListener(new IddButtonListener(this));
		aboutButton.setOnClickListener(new IddButtonListener(this));
		
		// Marks the address book footer button as the current screen.
		addressBookButton.setBackgroundResource(R.drawable.footaddressbook_p);
		
        mDialogText = (TextView) findViewById(R.id.fast_position);
        // Stays hidden until the letter strip gets ACTION_DOWN.
        mDialogText.setVisibility(View.INVISIBLE);
        mHandler = new Handler();
		
		personList = (ListView) findViewById(R.id.listView);
		// Created on the main thread, so onQueryComplete also runs on it and may touch the list
		// views directly.
		asyncQuery = new ContactQueryHandler(getContentResolver());
		/* End Footer */
		
		final Button homeButton = (Button) findViewById(R.id.homeButton); 
		homeButton.setOnClickListener(new IddButtonListener(this));
		
		letterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    letterLayout = (LinearLayout) findViewById(R.id.linearLayout5);
	    // Captured by the checkbox listener below to open the phone cursor.
	    ContentResolver cr = getContentResolver();
	    
		// International telephone selection start here
     	selectInterTelBox = (CheckBox)findViewById(R.id.selectInterTelBox);
     	selectInterTelBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
     		
 			public void onCheckedChanged(CompoundButton buttonView, boolean isInternationalChecked) {
 				
 				// The phone cursor is opened synchronously first, so it is ready by the time the
 				// asynchronous contacts query reports back and is joined with it.
 				if(isInternationalChecked){
 					interTelFlag = 1;
 					Uri phoneUri= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
 					// Closes the cursor from an earlier tick before it is replaced, so the old one
 					// is not left open.
 					if (phone != null) {
 						phone.close();
 					}
 					// A null projection returns every column; CONTACT_ID and NUMBER are then
 					// looked up by name.
 					phone = cr.query(phoneUri, null, null, null, SORT_KEY + " COLLATE LOCALIZED asc");
 					Uri uri = ContactsContract.Contacts.CONTENT_URI; 
 					String[] projection = new String[] { 
 							ContactsContract.Contacts._ID, 
 							ContactsContract.Contacts.DISPLAY_NAME, 
 							ContactsContract.Contacts.SORT_KEY_PRIMARY }; 
 					// Unlike onResume, no HAS_PHONE_NUMBER filter; the phone cursor decides which
 					// contacts survive. Token and cookie are not read back, and onQueryComplete
 					// picks its path from interTelFlag.
 					asyncQuery.startQuery(0, null, uri, projection, null, null, SORT_KEY + " COLLATE LOCALIZED asc"); 
 					
 				}else{
 					// Reruns the filtered query from onResume, which also calls super.onResume.
 					interTelFlag = 0;
 					onResume();
 				}
 			}
         });
		
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, 
									View view, 
									int position,
									long id) {

				// id equals the position because ListAdapter.getItemId returns the position, so it
				// indexes contentValuesList, the same list the adapter shows.
				ContentValues contactCV = contentValuesList.get((int) id);
				String contactId = contactCV.get("CONTACTID").toString();
				String contactName = contactCV.getAsString(NAME);
				Intent intent = new Intent(AddressBook.this, Call.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("CONTACT_ID", contactId);
				intent.putExtra("CONTACT_NAME", contactName);
				startActivity(intent);
			}
		});
		
        LetterAdapter letterAdapter = new LetterAdapter();
        ListView letterListView = (ListView) findViewById(R.id.letterListView);
        letterListView.setAdapter(letterAdapter);
        
        // Raw display height in pixels; the branches below scale the letter rows to it.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        
        // For a height of 800: mHeight = 512, letterHeight = (int)(512 * 0.033) = 16 and letterSize
        // = (int)(512 * 0.018) = 9. The 27 rows then take 432 pixels.
        if (screenHeight==1024) {
	        // For 1024: mHeight = (int)(1024 * 0.62) = 634, letterHeight = (int)(634 * 0.036) =
	        // 22, letterSize = (int)(634 * 0.021) = 13.
	        mHeight = (int)(screenHeight*0.62);
	        letterHeight = (int)(mHeight*0.036);
	        letterSize = (int)(mHeight*0.021);
        }else if (screenHeight==800){
	        mHeight = (int)(screenHeight*0.64);		
	        letterHeight = (int)(mHeight*0.033);
	        letterSize = (int)(mHeight*0.018);
        }else if (screenHeight==480){
	        // For 480: mHeight = (int)(480 * 0.61) = 292, letterHeight = (int)(292 * 0.035) = 10,
	        // letterSize = (int)(292 * 0.022) = 6.
	        mHeight = (int)(screenHeight*0.61);		
	        letterHeight = (int)(mHeight*0.035);
	        letterSize = (int)(mHeight*0.022);
        }else if (screenHeight==854){
	        // For 854: mHeight = (int)(854 * 0.65) = 555, letterHeight = (int)(555 * 0.032) = 17,
	        // letterSize = (int)(555 * 0.018) = 9.
	        mHeight = (int)(screenHeight*0.65);		
	        letterHeight = (int)(mHeight*0.032);
	        letterSize = (int)(mHeight*0.018);
        }else{
	        // Any other height, for example 1280: mHeight = 832, letterHeight = (int)(832 * 0.036)
	        // = 29, letterSize = (int)(832 * 0.018) = 14.
	        mHeight = (int)(screenHeight*0.65);		
	        letterHeight = (int)(mHeight*0.036);
	        letterSize = (int)(mHeight*0.018);
        }
        
        // The letters are all distinct, so every letter gets its own index and the containsKey
        // guard never skips one.
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < letters.length; i++) {
            if (!alphaIndexer.containsKey(letters[i])) {
                alphaIndexer.put(letters[i], i);
            }
        }
        
        // The row is found from the touch height alone, so it matches the visible letter only
        // while each letter row is exactly letterHeight tall, which LetterAdapter sets when it
        // inflates a row.
        letterListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility" })
			public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                float y = event.getY();
                // Each letter row is letterHeight pixels tall, so dividing the touch height gives
                // the row. With letterHeight 16, y = 40 gives row 2, which is "B".
                int selectIndex = (int) ((y)/letterHeight);
                
                // The int cast truncates toward zero, so a touch just above the strip (y = -5 with
                // letterHeight 16 gives -0.31) still selects row 0, "#"; a touch below the last
                // row gives 27 or more and is ignored.
                if(selectIndex >-1 && selectIndex <letters.length){
                    String key = letters[selectIndex];
                    if (alphaIndexer.containsKey(key)) {
                        // Moves the contact list to the first row whose index letter is key, since
                        // sectionsList holds one letter per row in list order.
                        personList.setSelection(sectionsList.indexOf(key));
                        
                        // Updated on every event, including moves, so the popup follows the
                        // finger.
                        mDialogText.setText(letters[selectIndex]);
                    }
                }

                // Only down and up change the popup's visibility; move events just change its text
                // above.
                if (act == MotionEvent.ACTION_DOWN) {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (null != mDialogText && mDialogText.getVisibility() == View.INVISIBLE) {
                                    mDialogText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else if (act == MotionEvent.ACTION_UP) {
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (null != mDialogText && mDialogText.getVisibility() == View.VISIBLE) {
                                    mDialogText.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
                // Consumes every event, so the letter list itself never scrolls or registers
                // clicks.
                return true;
            }
        });
    }
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		/*--- Add new created contact to contact list (in Phone) ---*/
		menu.add(
				
				Menu.NONE, 
				Menu.FIRST,     // Item ID
				1,
				getResources().getString(R.string.menu_addcontact))
				.setIcon(getResources().getDrawable(R.drawable.menu_addcontact_selector));

		/*--- Search the contacts ---*/
		menu.add(
				Menu.NONE, 
				Menu.FIRST+1, 
				1,
				getResources().getString(R.string.menu_searchcontact))
				.setIcon(getResources().getDrawable(R.drawable.menu_search_selector));
		
		/*--- Logout / Login ---*/
		if("Y".equals(userLogonStatus)){
			// Only one of logout (FIRST+2) and login (FIRST+5) is added, chosen by the status read
			// in onCreate; onOptionsItemSelected switches on these ids.
			menu.add(
					   1, 
					   Menu.FIRST+2, 
					   1,
					   getResources().getString(R.string.menu_logout))
					   .setIcon(getResources().getDrawable(R.drawable.menu_logout_selector));
		}else{
			menu.add(
					   1, 
					   Menu.FIRST+5, 
					   1,
					   getResources().getString(R.string.menu_login))
					   .setIcon(getResources().getDrawable(R.drawable.menu_logout_selector));
		}
		
		
		
		/* About (Information for this software) */
		menu.add(
				1, 
				Menu.FIRST+3, 
				1,
				getResources().getString(R.string.menu_about))
				.setIcon(getResources().getDrawable(R.drawable.menu_about_selector));

        menu.add(
        		1, 
        		Menu.FIRST+4, 
        		1,
        		getResources().getString(R.string.menu_setting))
        		.setIcon(getResources().getDrawable(R.drawable.menu_setting_selector));
        
        // Installs the inflater factory that recolours the menu item text before the menu views
        // are inflated.
        setMenuBackground();
        
		return true;
	}
	
	/**
	 * The factory handles only the internal icon-menu item view: it builds that view with the
	 * normal inflater and posts a change of its text colour to black. Returning null for any other
	 * name leaves inflation to the default path.
	 */
	protected void setMenuBackground(){
	
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context,AttributeSet attrs) {
				if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
					try {
						LayoutInflater li = getLayoutInflater();
						final View view = li.createView(name, null, attrs);
						// The Handler is bound to the main thread, so the colour change runs on a
						// later pass of its loop, after onCreateView has returned the view.
						new Handler().post(new Runnable() {
							public void run() {
								((TextView)view).setTextColor(Color.BLACK);
							}
						} );
						return view; 
					} catch ( InflateException e ) {
						e.printStackTrace();
						} catch ( ClassNotFoundException e ) {
							e.printStackTrace();
						} 
					} 
				// Also reached when creating the menu item view throws, so that item falls back to
				// default inflation.
				return null; 
			}
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch (item.getItemId()){
			/*--- Add new created contact to contact list (in Phone) ---*/
			case Menu.FIRST:
				Intent insertIntent = new Intent(Intent.ACTION_INSERT);
				insertIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    insertIntent.setType("vnd.android.cursor.dir/person");
		        insertIntent.setType("vnd.android.cursor.dir/contact");
		        // Each setType replaces the previous one, so the intent carries only the
		        // raw_contact type.
		        insertIntent.setType("vnd.android.cursor.dir/raw_contact");
	            startActivity(insertIntent);
	            break;
	        /*--- Search the contacts ---*/    
	        case Menu.FIRST+1:
	        	Intent searchContactIntent = new Intent(AddressBook.this, SearchContact.class);
	        	searchContactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(searchContactIntent);
	        	break;
	            
	        /*--- Logout ---*/
	        case Menu.FIRST+2:
	        	// Not cancelable, so the user must choose OK or Cancel.
	        	AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
				logoutBuilder.setMessage(getResources().getString(R.string.confirm_logout))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Clears the stored login status and credentials; commit writes
				        	   // them synchronously, before the Login screen starts.
				        	   SharedPreferences.Editor  editor = iddSettings.edit();
					   			editor.putString("account_login_status", "N");
					   			editor.putString("account_pps", "");
					   			editor.putString("account_password", "");
					   			editor.putString("idd_account_password_encryped", "N");
					   			editor.commit();
					   			
					   			Intent loginIntent = new Intent(AddressBook.this, Login.class);
					   			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					   			// Tells Login that it was reached by logging out.
					   			loginIntent.putExtra("logout_app", "Y");
				   	        	onFinish();
				   	        	startActivity(loginIntent);
				   	        	finish();
				           }
				       })
				       .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       })
				       .show();	
	            break;
	            
	        /*--- About (information for IDD) ---*/    
	        case Menu.FIRST+3:
	            TextView copyrightView = new TextView(this);
                copyrightView.setText(getResources().getString(R.string.copyright));
                copyrightView.setTextSize(14);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon50)
                   .setTitle(getResources().getString(R.string.app_name)) 
                   .setView(copyrightView);
                
                builder.setCancelable(false)
    		       .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                dialog.cancel();
    		           }
    		       })
    		       .show();
                break;
                
                
            /*--- Setting ---*/        
            case Menu.FIRST+4:
            	Intent userSettingIntent = new Intent(this, UserSetting.class);
            	userSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0; onActivityResult restarts this screen whatever the result, so
				// the menu picks up any login change.
				startActivityForResult(userSettingIntent, 0);
				break;
				
            /*--- login ---*/        
            case Menu.FIRST+5:
            	Intent loginIntent = new Intent(this, Login.class);
            	loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(loginIntent, 0);
				break;

		 }
		// Returns true for every id, including ones not handled above.
		return true; 
	}

	
	@Override
	protected void onResume() { 
	    // Runs each time the screen comes to the front, so the list is reloaded from the contacts
	    // provider on every return.
	    super.onResume();
	    
	    Uri uri = ContactsContract.Contacts.CONTENT_URI; 
	    String[] projection = new String[] { 
	    							ContactsContract.Contacts._ID, 
	    							ContactsContract.Contacts.DISPLAY_NAME, 
	    							ContactsContract.Contacts.SORT_KEY_PRIMARY }; 
	    // Keeps only contacts with at least one phone number.
	    String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "==1";    
	    // onQueryComplete reads columns by index (0 id, 1 name, 2 sort key), so the projection
	    // order above must stay as it is.
	    asyncQuery.startQuery(0, null, uri, projection, selection, null, SORT_KEY + " COLLATE LOCALIZED asc");   
	}
	
	

	/**
	 * Receives both queries; which list it builds depends on interTelFlag when the result arrives,
	 * not on which query was started.
	 */
	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty result leaves the previous list and adapter on screen; the cursor is
			// still closed below.
			if (cursor != null && cursor.getCount() > 0) {
				contentValuesList = new ArrayList<ContentValues>();
				cursor.moveToFirst();
				
				// Regular expression used to keep only the digit characters of the phone number.
				String phoneReg = "\\d";
				
				// Regular expression compile.
				Pattern phonePattern = Pattern.compile(phoneReg);
				
				if(interTelFlag == 1){
					
					contentValuesList.clear();
					
					// Ids already added, so a contact with several qualifying numbers appears
					// once.
					List<String> contactIdList = new ArrayList<String>();
					
					// Every phone row is compared with every contact row, so 200 numbers and 150
					// contacts take 30000 inner steps.
					for (int phoneCounter = 0; phoneCounter < phone.getCount(); phoneCounter++) {
						
						phone.moveToPosition(phoneCounter);
						String phoneContactId = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						String phoneNo = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						
						// Matcher over the raw phone number.
						Matcher phoneMatcher = phonePattern.matcher(phoneNo);
						// Object used to collect the digit characters.
						StringBuffer phoneAppender = new StringBuffer();
						
						while ( phoneMatcher.find() ){
							phoneAppender.append(phoneMatcher.group());
						}
						
						// Only digits remain: "(020) 1234-5678" becomes "02012345678", which
						// starts with 0, matches no pattern and is kept, while "2345 6789" becomes
						// "23456789" and is dropped by the eight-digit rule.
						phoneNo = phoneAppender.toString();
						
						// Keep only numbers that match none of the local dialling patterns.
						if(((phoneNo.startsWith("1") && phoneNo.length() < 8)
								|| ((phoneNo.startsWith("2") || phoneNo.startsWith("3") || phoneNo.startsWith("5") || phoneNo.startsWith("6") || phoneNo.startsWith("7") || phoneNo.startsWith("8") || phoneNo.startsWith("9")) && phoneNo.length() == 8) 
								|| ((phoneNo.startsWith("80")) && phoneNo.length() > 8) 
								|| ((phoneNo.startsWith("900")) && phoneNo.length() > 8)
								|| ((phoneNo.startsWith("*")) && phoneNo.length() > 1)
								|| ((phoneNo.startsWith("#")) && phoneNo.length() > 1)
								|| (phoneNo.startsWith("+852")) 
								|| (phoneNo.startsWith("852"))
								|| ((phoneNo.startsWith("133")) && phoneNo.length() == 11)
								|| ((phoneNo.startsWith("1357")) && phoneNo.length() == 12)
								)==false){

							// Contacts are appended in the phone cursor's order, which its query
							// also sorted by sort_key.
							for (int i = 0; i < cursor.getCount(); i++) {

								ContentValues cv = new ContentValues();
								cursor.moveToPosition(i);

								String contactPersonID = cursor.getString(0);
								// Column 0 is _ID in both query projections.
								if(contactPersonID.equals(phoneContactId)){
									if(contactIdList.indexOf(contactPersonID) < 0){
										
										String id = contactPersonID;
										String name = cursor.getString(1);
										String sortKey = cursor.getString(2);
										
										cv.put("CONTACTID", id);
										cv.put(NAME, name); 
										cv.put(SORT_KEY, sortKey);
										contentValuesList.add(cv);
										contactIdList.add(contactPersonID);
									}
								}
							}
						}
					}
					 // Show the list, empty when no contact qualifies
			        	setAdapter(contentValuesList);
				}
				
				
				// interTelFlag does not change during this method, so only one of the two branches
				// runs.
				if(interTelFlag == 0){
					// Adds contact names to the list. 
					for (int i = 0; i < cursor.getCount(); i++) { 
						ContentValues cv = new ContentValues();
						cursor.moveToPosition(i); 
					    String id = cursor.getString(0); 
					    String name = cursor.getString(1); 
					    String sortKey = cursor.getString(2); 
					    
					    cv.put("CONTACTID", id);
					    cv.put(NAME, name); 
				        cv.put(SORT_KEY, sortKey); 
				        contentValuesList.add(cv); 
					}
					
				    
					
					// Show the list when any contact was collected
				   if(contentValuesList.size()>0){ 
					   setAdapter(contentValuesList); 
				   }
				}
			}
			// The rows were copied into ContentValues, so the list no longer needs the cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * A new adapter each time, whose constructor also refills sections and sectionsList, so letter
	 * lookups always follow the newest list.
	 */
	private void setAdapter(List<ContentValues> list) {
		adapter = new ListAdapter(AddressBook.this, list);
		personList.setAdapter(adapter);
	}

	/**
	 * Upper-cased first non-blank character when it is an ASCII letter, otherwise "#": " smith"
	 * gives "S", while "3D", "", a non-Latin letter and null all give "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// Compile the regular expression to retrieve the Alpha characters.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
	
	/**
	 * Shows the contacts with a letter header above the first row of each letter group and keeps
	 * the per-row letters used for section lookups.
	 */
	private class ListAdapter extends BaseAdapter implements SectionIndexer { 
	    private List<ContentValues> list = null; 
	    private LayoutInflater inflater = null; 
	    /**
	     * Distinct from the activity's field of the same name; maps a letter to the last row
	     * carrying it, because later puts overwrite earlier ones: rows A, A, B give A to 1 and B
	     * to 2.
	     */
	    private HashMap<String, Integer> alphaIndexer; 
	 
	    @SuppressWarnings("unused")
		public ListAdapter(Context context, List<ContentValues> list) { 
	        this.inflater = LayoutInflater.from(context); 
	        this.list = list; 
	        alphaIndexer = new HashMap<String, Integer>(); 
	        // Sections hold one letter per row, not one per distinct letter.
	        sections = new String[list.size()]; 
	        // The outer list is cleared first, so it never mixes letters from an older contact
	        // list.
	        sectionsList.clear();
	 
	        for (int i = 0; i < list.size(); i++) { 
	            // Gets the first character of the sort key 
	            String name = getAlpha(list.get(i).getAsString(SORT_KEY)); 
	            alphaIndexer.put(name, i); 
	            sections[i] = name; 
	            sectionsList.add(sections[i]);
	        } 
	    } 
	    private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView number;
	    }
	 
	    /** 
	     * Gets the item count of the list
	     */ 
	    public int getCount() { 
	        return list.size(); 
	    } 
	 
	    /** 
	     * Gets each item
	     */ 
	    public Object getItem(int position) { 
	        return list.get(position); 
	    } 
	 
	    /** 
	     * Gets the item ID
	     */ 
	    public long getItemId(int position) { 
	        // The row click handler relies on this being the position to index contentValuesList.
	        return position; 
	    } 
	 
	    /** 
	     * Sets view of the items
	     */ 
	    public View getView(int position, View convertView, ViewGroup parent) { 
	       ViewHolder viewHolder = null; 
	        
	        if (convertView == null) { 
	            convertView = inflater.inflate(R.layout.list_item, null); 
	            viewHolder = new ViewHolder(); 
	            viewHolder.alpha = (TextView) convertView 
	                    .findViewById(R.id.alpha); 
	            viewHolder.name = (TextView) convertView.findViewById(R.id.name); 
	            viewHolder.number = (TextView) convertView 
	                    .findViewById(R.id.number); 
	            
	            convertView.setTag(viewHolder); 
	        } else { 
	            viewHolder = (ViewHolder) convertView.getTag(); 
	        } 
	 
	        String name = list.get(position).getAsString(NAME); 
	        viewHolder.name.setText(name); 
	        viewHolder.name.setTextColor(getResources().getColor(R.color.black_text));
	        
	        // Compares this row's letter with the previous row's; row 0 compares with " ", which
	        // getAlpha never returns, so the first row always shows its header.
	        String currentStr = getAlpha(list.get(position).getAsString(SORT_KEY)); 
	        String previousStr = (position - 1) >= 0 ? getAlpha(list.get( 
	                position - 1).getAsString(SORT_KEY)) : " "; 
	        if (!previousStr.equals(currentStr)) { 
	            viewHolder.alpha.setVisibility(View.VISIBLE); 
	            viewHolder.alpha.setText(currentStr); 
	        } else { 
	            viewHolder.alpha.setVisibility(View.GONE); 
	        } 

	        return convertView; 
	    } 
	 
	    public int getPositionForSection(int section) { 
	        // Looks up a row's letter rather than a letter's row: section 2 reads sections[0], so
	        // with rows A, A, B it returns 1, the last A row; sections 0 and 1 read their own
	        // index.
	        String l =  (section-2)>=0? sections[section-2] : sections[section];
	        return alphaIndexer.get(l); 
	    } 
	 
	    /**
	     * Every position reports section 0.
	     */
	    public int getSectionForPosition(int position) { 
	        return 0; 
	    } 
	 
	    /** 
	     * Gets the sections
	     */ 
	    public Object[] getSections() { 
	        return sections; 
	    } 
	} 
	
	// Used to show the scroll list of alphabet
	private class LetterAdapter extends BaseAdapter {

		/**
		 * Rows show the 27 letters in the same order the touch handler uses to map a height to a
		 * letter.
		 */
		private LayoutInflater inflater;
		
		public LetterAdapter(){
			this.inflater = LayoutInflater.from(AddressBook.this);
		}

		private class ViewHolder {
			TextView aletter;
		}

		public int getCount() {
			return letters.length;
		}

		public Object getItem(int position) {
			return letters[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.letter_list_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.aletter = (TextView) convertView.findViewById(R.id.aletter);
				// Size and height are set only when a row is first inflated; recycled rows keep
				// them, and the height must stay equal to the divisor the touch handler uses.
				viewHolder.aletter.setTextSize(letterSize);
				viewHolder.aletter.setHeight(letterHeight);
				
				viewHolder.aletter.setPadding(5, letterPadding, 5, letterPadding);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String aletter = letters[position];
			viewHolder.aletter.setText(aletter);
			viewHolder.aletter.setTextColor(getResources().getColor(R.color.black_text));
			viewHolder.aletter.setGravity(Gravity.CENTER);

			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;
		
		// Repeat count 0 skips the auto-repeated events sent while back is held.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent mainIntent = new Intent(this, MainMenu.class);
        	onFinish();
        	mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(mainIntent);
	        eventProcessed = true;
		}
		
		// Other keys and repeated back events return false without reaching Activity.onKeyDown.
		return eventProcessed;
	}
	
	/**
	 * After Login or UserSetting returns, this screen finishes and starts itself again, so
	 * onCreate rereads the login status the menu depends on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
     onFinish();
     Intent addressBookIntent = new Intent(this, AddressBook.class);
     addressBookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     startActivity(addressBookIntent);  	
	}

	/**
	 * Only calls finish; the callers use it to close this screen just before or after starting the
	 * next one.
	 */
	public void onFinish() {
		super.finish();
		
	}
}
