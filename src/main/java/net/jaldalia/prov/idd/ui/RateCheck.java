/*
 * Shows the call rates for a chosen destination country, call type and calling number, after
 * checking the saved login state. When it opens, it sends a CHECK_RATE XML request through
 * RateCheckTask. The reply is parsed with dom4j and saved through RateCheckDao, and then
 * setRatesAdapter refills the three spinners from the saved data. Each spinner listener sets one
 * shared field (countryCode, callToType, fromIddNum) and calls onQueryRateUpdateUI, which reads
 * one Rate from the DAO and fills the rate lines and the terms text. SharedPreferences hold the
 * login state and language, and logout, settings and the back key move to other screens.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.bean.Rate;
import net.jaldalia.prov.idd.dao.RateCheckDao;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.server.IddServiceController;
import net.jaldalia.prov.idd.util.IddButtonListener;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RateCheck extends Activity {
	
	private Context context;
	private RateCheckDao rateCheckDao;
	private Spinner selectedCountry, selectedCallType, callFromNumber;
	/**
	 * These lists back the three spinners, and the listeners use the spinner position as an index
	 * into them, so each list must be the one given to its adapter in setRatesAdapter. Country
	 * entries are a prefix followed by the name, separated by spaces.
	 */
	private List<String> countries, iddNum, callTypes;
	/**
	 * defaultVal is the please-select text, used everywhere as the "nothing chosen" value.
	 * callToType holds "L", "M" or defaultVal once a type has been picked. message holds the text
	 * of the last reply's message element.
	 */
	private String countryCode, callToType, fromIddNum, defaultVal, mobileType, landlineType,message, pps;
	private TextView callFromIddNo, validFromDate, validToDate, validToDateText,
					peakRate, offPeakRate, callOutText, rateTC, peakRateText, offPeakRateText;
	private ArrayAdapter<String> countriesAdapter, callFromIddNumAdapter, callToTypeAdapter;
	private ProgressDialog progressDialog;
	private LinearLayout rateLine6, rateLine7, termAndConditionText;
	private TableLayout ratePerMinuteLine;
	private String language; 
	/**
	 * This is the shared settings object from IddApplication; this screen reads and writes the
	 * keys account_login_status, account_keep_signed_in, account_pps, account_password and
	 * idd_language_setting.
	 */
	private SharedPreferences iddSettings;
	
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        progressDialog = new ProgressDialog(this);          
	       
 	    IddApplication iddApplication = (IddApplication)getApplicationContext();
 	    iddSettings = iddApplication.getIddSettings();
 	    
 	   String userLogonStatus = iddSettings.getString("account_login_status", "N");
		String keepSignedIn = iddSettings.getString("account_keep_signed_in", "");
		pps = iddSettings.getString("account_pps", "");
		String desPassword = iddSettings.getString("account_password", "");

		// Login is needed when the status is "N" without keep-signed-in "Y", or when pps or
		// password is empty; for example status "N" with keep-signed-in "Y" and both values set
		// goes on to the rate screen, while any empty pps sends the user to Login and leaves every
		// view below unset.
		if (("N".equals(userLogonStatus) && !"Y".equals(keepSignedIn)) || "".equals(pps) || "".equals(desPassword)) {                   
			// onFinish calls super.finish() directly, so the activity is already finishing before
			// Login is started.
			onFinish();
			Login.startLogin(RateCheck.this);
			 finish();
		}else{
 	        setContentView(R.layout.rate);
 	        
 	        rateCheckDao = new RateCheckDao(context);                                
 	        rateTC = (TextView) findViewById(R.id.ratetc);
 	    	offPeakRateText = (TextView)findViewById(R.id.offPeakRateText);
 	    	peakRateText = (TextView)findViewById(R.id.peakRateText);
 	    	Button usageButton = (Button)findViewById(R.id.usageButton);
 	 		Button rateButton = (Button)findViewById(R.id.rateButton);
 	 		Button addressBookButton = (Button)findViewById(R.id.addressBookButton);
 	 		Button customerStatementButton = (Button)findViewById(R.id.customerStatementButton);
 	 		Button aboutButton = (Button)findViewById(R.id.aboutButton);
 	 		Button homeButton = (Button)findViewById(R.id.homeButton);

 	 		validToDate = (TextView)findViewById(R.id.validToDate);
 	 		validToDateText = (TextView)findViewById(R.id.validToText);
 	 		callOutText = (TextView)findViewById(R.id.callOutText);

 	 		usageButton.setOnClickListener(new IddButtonListener(this));
 	 		rateButton.setOnClickListener(new IddButtonListener(this));
 	 		addressBookButton.setOnClickListener(new IddButtonListener(this));
 	 		customerStatementButton.setOnClickListener(new IddButtonListener(this));
 	 		aboutButton.setOnClickListener(new IddButtonListener(this));
 	 		homeButton.setOnClickListener(new IddButtonListener(this));
 	 		// The pressed drawable marks the rate tab as the current one in the footer bar.
 	 		rateButton.setBackgroundResource(R.drawable.footratebutton_p);

 	        selectedCountry = (Spinner)findViewById(R.id.selectedCountry);
 	        selectedCallType = (Spinner)findViewById(R.id.selectedCallType);
 	        callFromNumber = (Spinner)findViewById(R.id.callFromNumber);
 	        validFromDate = (TextView)findViewById(R.id.validFromDate);
 	        peakRate = (TextView)findViewById(R.id.peakRate);
 	        offPeakRate = (TextView)findViewById(R.id.offPeakRate);
 	        rateLine6 = (LinearLayout)findViewById(R.id.rateLine6);
 	        rateLine7 = (LinearLayout)findViewById(R.id.rateLine7);
 	        ratePerMinuteLine = (TableLayout)findViewById(R.id.ratePerMinuteLine);
     		termAndConditionText = (LinearLayout)findViewById(R.id.TermAndConditionText);
     		// This string is the first entry of callTypes and the value onQueryRateUpdateUI checks
     		// for as "not chosen".
     		defaultVal = getResources().getString(R.string.please_select);
 	        callFromIddNo = (TextView)findViewById(R.id.callFromIddNo);
 	        
 	        language = iddSettings.getString("idd_language_setting", "");

 	 		// The request is built by joining strings, so each attribute value from settings goes
 	 		// through escapeXml first; iddType and the action are fixed.
 	 		String inputXmlStr = "<idd><account pps=\"" + escapeXml(pps) + "\" password=\"" + escapeXml(desPassword) + "\" iddType=\"0030\" language=\"" + escapeXml(language) + "\"><action>CHECK_RATE</action></account></idd>";           

 	 		// The task runs while onCreate goes on, so the spinners are first filled from what the
 	 		// DAO already holds and are filled again when the reply arrives.
 	 		new RateCheckTask().execute(inputXmlStr);

 	 		//======================================= call to type selector ===================================================
 	 		callTypes = new ArrayList<String>();        
 	 		mobileType = getResources().getString(R.string.mobile_type);
 	 		landlineType = getResources().getString(R.string.landline_type);
 	 		callTypes.add(defaultVal);
 	 		callTypes.add(landlineType);
 	 		callTypes.add(mobileType);
 	 		// "L" is only the starting value; when the spinner reports its first selection of
 	 		// index 0, the type listener replaces it with defaultVal.
 	 		callToType = "L";
 	 		
 			// callTypes must be filled before this call, because setRatesAdapter wraps it in the
 			// call-type adapter.
 			setRatesAdapter();

 	        //======================================= select country ===================================================         

		selectedCountry.setOnItemSelectedListener(

				new AdapterView.OnItemSelectedListener() 
					{ 
						public void onItemSelected(AdapterView<?> selectedCountry, View view, 
	    	            int countryIndex, long id) 
	    	        	{
    	        			countryCode = countries.get(countryIndex);
    	        			// All three shared fields are passed, so a rate appears only after all
    	        			// three spinners hold a real choice.
    	        			onQueryRateUpdateUI(pps, countryCode, callToType, fromIddNum);
	    	        	} 

						public void onNothingSelected(AdapterView<?> arg0) 
						{
						} 
					}
				); 

		//======================================= select callFrom number ===================================================         

				callFromNumber.setOnItemSelectedListener( 
					new AdapterView.OnItemSelectedListener() 
					{ 
						public void onItemSelected(AdapterView<?> callFromNumber, View view, 
	    	            int iddNoIndex, long id) 
	    	        	{ 
	    	        		// The index is valid because iddNum is the same list that backs
	    	        		// callFromIddNumAdapter.
	    	        		fromIddNum = iddNum.get(iddNoIndex);
							onQueryRateUpdateUI(pps, countryCode, callToType, fromIddNum);
	    	        	} 
						public void onNothingSelected(AdapterView<?> arg0) {} 
						}
					); 

			//=============================== call to type selector =================================
	
			selectedCallType.setOnItemSelectedListener( 
					new AdapterView.OnItemSelectedListener() 
					{ 
						public void onItemSelected(AdapterView<?> selectedCallType, View view, 
	    	            int callTypeIndex, long id) 
	    	        	{
							// The spinner entry is the localized text; it is mapped to the "L" or
							// "M" code that the DAO and onQueryRateUpdateUI use, and the
							// please-select entry stays as defaultVal.
							callToType = callTypes.get(callTypeIndex);
							if(callToType.equals(landlineType)){
								callToType = "L";
							}else if(callToType.equals(mobileType)){
								callToType = "M";
							}
								onQueryRateUpdateUI(pps, countryCode, callToType, fromIddNum);
						} 
						public void onNothingSelected(AdapterView<?> arg0) {} 
					}
				); 
 		} 
    }  

	// Escapes characters that are not allowed inside an XML attribute value
	private static String escapeXml(String value){
		// A null value is passed through unchanged.
		if (value == null){
			return value;
		}
		// "&" is replaced first so the ampersands added by the later replacements are not escaped
		// again; "a<b" becomes "a&lt;b", whereas escaping "&" last would give "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 3, 4 and 5 must match the cases in onOptionsItemSelected.
		menu.add(0, 3, 1, getResources().getString(R.string.menu_logout)).setIcon(getResources().getDrawable(R.drawable.menu_logout_selector));
		menu.add(0, 4, 1, getResources().getString(R.string.menu_about)).setIcon(getResources().getDrawable(R.drawable.menu_about_selector));
		menu.add(0, 5, 1, getResources().getString(R.string.menu_setting)).setIcon(getResources().getDrawable(R.drawable.menu_setting_selector));
		// The factory must be installed before the menu views are inflated, or it has no effect on
		// them.
		setMenuBackground();
	    return true;
	}
	
	protected void setMenuBackground(){
		// For icon menu item views the factory builds the view itself and schedules a black text
		// color; returning null for every other name lets the inflater create those views the
		// usual way.
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
		     public View onCreateView( String name, Context context, AttributeSet attrs ) {
		          if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
		               try { 
		                    LayoutInflater li = getLayoutInflater();
		                    final View view = li.createView( name, null, attrs );

		                    // The color is set in a posted Runnable, so it runs on a later turn of
		                    // the main thread after the inflater has returned and set up the view.
		                    new Handler().post( new Runnable() {
		                         public void run() {
		                             ((TextView) view).setTextColor(Color.BLACK);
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
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 3: 
				AlertDialog.Builder builder = new AlertDialog.Builder(RateCheck.this);
                builder.setMessage(getResources().getString(R.string.confirm_logout))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), 
       		            new DialogInterface.OnClickListener() {
       		        		public void onClick(DialogInterface dialog, int id) {
       		        			// Clearing the status, pps and password makes the check in
       		        			// onCreate send the user to Login on the next visit.
       		        			SharedPreferences.Editor editor = iddSettings.edit();
       		        			editor.putString("account_login_status", "N");
       		        			editor.putString("account_pps", "");
       		        			editor.putString("account_password", "");
       		        			editor.commit();
       		        			Intent intent = new Intent(RateCheck.this, Login.class);
       		                	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       		                	// The logout_app extra and CLEAR_TOP are passed to Login, which
       		                	// handles them.
       		                	intent.putExtra("logout_app", "Y");
       		                	onFinish();
       		                	startActivity(intent);
       		                	finish();
       		        		}
                        })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), 
                		new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int id) {
                				dialog.dismiss();
                			}
                		}
                ).show();
              
                break;
		case 4: // About
            TextView copyrightView = new TextView(this);   
            copyrightView.setText(getResources().getString(R.string.copyright));
            copyrightView.setTextSize(14);

            AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
	        aboutBuilder.setIcon(R.drawable.icon50)
	      	   .setTitle(getResources().getString(R.string.app_name))
	      	   .setView(copyrightView);

	      	aboutBuilder.setCancelable(false)
	      	       .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	      	           public void onClick(DialogInterface dialog, int id) {
	      	                dialog.cancel();
	      	           }
	      	       })
	      	       .show();
			break;
		case 5: 
			   Intent intent = new Intent(this, UserSetting.class);
			   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   // It is started for a result so that onActivityResult reopens this screen and
			   // onCreate reads settings such as the language again.
			   startActivityForResult(intent, 0);
			 break;
		}
		return true;
	}
	  
	/**
	 * Any language other than "eng", including the empty default, picks the Chinese country names.
	 * This runs from onCreate and again after a successful reply; giving a spinner a new adapter
	 * resets its selection, which fires the listeners again.
	 */
	public void setRatesAdapter(){
 		if("eng".equals(language)){
 			countries = rateCheckDao.getRatingCountriesEng();
 		}else{
 			countries = rateCheckDao.getRatingCountriesChi();
 		}
 		
 		countriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
 		countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 		callToTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, callTypes);
 		callToTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 		// The calling numbers depend on both the pps and the language.
 		iddNum = rateCheckDao.getRatingIddNum(pps,language);
 		callFromIddNumAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, iddNum);
 		callFromIddNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 		selectedCallType.setAdapter(callToTypeAdapter);
 		selectedCountry.setAdapter(countriesAdapter);
 		callFromNumber.setAdapter(callFromIddNumAdapter);
	}
	
	
	
	public void onQueryRateUpdateUI(String pps, String countryCode, String callToType, String fromIddNum){
		
		// There are three outcomes: with all three chosen, a rate is looked up; with all three at
		// please-select, the rate area is hidden; with a mix, nothing changes and any rate already
		// shown stays visible.
		if (pps != null && countryCode != null && callToType != null && fromIddNum != null 
				  && !defaultVal.equals(countryCode) && !defaultVal.equals(callToType) && !defaultVal.equals(fromIddNum) )
		{
			// For the entry "12 Foo Bar" this gives the prefix "12" and the name " Foo Bar"; every
			// part is appended after a space, so the name always starts with one.
			String[] country =  countryCode.split(" ");
			String countryPrefix = country[0];
			String countryName = "";
			for(int i=1 ; i<country.length ;i++){
				countryName = countryName + " " + country[i];
			}
			Rate rateDetail = rateCheckDao.getRate(pps, countryPrefix, callToType, fromIddNum, countryName);
												
			// When the DAO finds no rate, the views keep whatever they showed before.
			if (rateDetail != null )
        	{
				rateLine6.setVisibility(View.VISIBLE);
        		rateLine7.setVisibility(View.VISIBLE);
        		ratePerMinuteLine.setVisibility(View.VISIBLE);
        		termAndConditionText.setVisibility(View.VISIBLE);
        		
        		validFromDate.setText(rateDetail.getStartDate());
        		    		
        		// An end date starting with "2999" hides the to-date and changes the label to
        		// valid_till; any other end date is shown after the valid_to label.
        		if (!rateDetail.getEndDate().startsWith("2999")){
        			validToDateText.setVisibility(View.VISIBLE);
        			validToDate.setVisibility(View.VISIBLE);
        			validToDateText.setText(R.string.valid_to);
        			validToDate.setText(rateDetail.getEndDate());
        		}else{
        			// INVISIBLE keeps the view's space in the layout, and the label stays visible
        			// with the new text.
        			validToDate.setVisibility(View.INVISIBLE);
        			validToDateText.setText(R.string.valid_till);
        		}
        		
        		callFromIddNo.setText(fromIddNum);
        		
        		// The call type picks the landline or mobile pair of rates; a value of "1.20" is
        		// shown as "$1.20/" followed by the usage_minutes string.
        		if ("L".equals(callToType))
        		{          
        			peakRate.setText("$"+rateDetail.getLandlinePeak()+"/"+ getString(R.string.usage_minutes));
        			offPeakRate.setText("$"+rateDetail.getLandlineOffPeak()+"/"+ getString(R.string.usage_minutes));        			
        		}else if ("M".equals(callToType))
        		{
        			peakRate.setText("$"+rateDetail.getMobilePeak()+"/"+ getString(R.string.usage_minutes));
        			offPeakRate.setText("$"+rateDetail.getMobileOffPeak()+"/"+ getString(R.string.usage_minutes));
        		}
        		// callOutText is reset on every query, so the asterisk added by an earlier
        		// landline choice does not remain.
        		callOutText.setText(getString(R.string.call_out));
        		
        		
        		// The checks run in order and the first match wins. The terms texts that start
        		// with "*" go with an asterisk on callOutText: Chinese keeps the call_out text
        		// before it, while other languages show only " *".
        		if("44".equals(countryPrefix) && "L".equals(callToType)){        			
        			rateTC.setText("*" + getString(R.string.uk_landline_terms));
        			
        			if ("chi".equals(language)){
        				callOutText.setText(getString(R.string.call_out) + " *");
        			}else{
        				callOutText.setText(" *");
        			}
        			
        		}else if ("44".equals(countryPrefix) && "M".equals(callToType)){
        			rateTC.setText(getString(R.string.uk_mobile_terms));
        			
        		}else if("81".equals(countryPrefix) && "L".equals(callToType)){
        			
        			rateTC.setText("*" + getString(R.string.jp_landline_terms));
        			
        			if("chi".equals(language)){
        				callOutText.setText(getString(R.string.call_out) + " *");
        			}else{
        				callOutText.setText(" *");
        			}  
        			
        		}else if("81".equals(countryPrefix) && "M".equals(callToType)){
        			rateTC.setText(getString(R.string.jp_mobile_terms));        			        			
        			
        		}else if("L".equals(callToType) && ("62".equals(countryPrefix) || "63".equals(countryPrefix) || "54".equals(countryPrefix)||
        				"36".equals(countryPrefix) || "48".equals(countryPrefix))){
        			rateTC.setText(getString(R.string.jp_mobile_terms));
        			
        		}else if("M".equals(callToType) && ("31".equals(countryPrefix) || "32".equals(countryPrefix) || "33".equals(countryPrefix)||
        				"34".equals(countryPrefix) || "36".equals(countryPrefix) || "39".equals(countryPrefix) || "41".equals(countryPrefix)||
        				"45".equals(countryPrefix) || "46".equals(countryPrefix) || "47".equals(countryPrefix) || "48".equals(countryPrefix)||
        				"49".equals(countryPrefix) || "54".equals(countryPrefix) || "61".equals(countryPrefix) || "62".equals(countryPrefix)||
        				"63".equals(countryPrefix) || "64".equals(countryPrefix) || "82".equals(countryPrefix) || "886".equals(countryPrefix))){
        			rateTC.setText(getString(R.string.jp_mobile_terms));
        		}else{
        			// Every other pair of prefix and call type gets the general rate_tc text.
        			rateTC.setText(getString(R.string.rate_tc));
        		}
        	}       	
		}else if (defaultVal.equals(countryCode) && defaultVal.equals(callToType) && defaultVal.equals(fromIddNum)){
			// This branch runs only when all three spinners are back at please-select.
			rateLine6.setVisibility(View.INVISIBLE);
			rateLine7.setVisibility(View.INVISIBLE);
			ratePerMinuteLine.setVisibility(View.INVISIBLE);
			termAndConditionText.setVisibility(View.INVISIBLE);			
		}		
	}

     /**
      * This is called only after the server accepts the credentials (results idd-040 and idd-041),
      * so a later onCreate passes the login check.
      */
     private void updateLoginStatus(){
     	SharedPreferences.Editor editor = iddSettings.edit();
		editor.putString("account_login_status", "Y");
		editor.commit();
     }
     
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;

			switch (keyCode) {
			// Only the first press is handled, because key repeats from holding back have a count
			// above zero. The press finishes this screen and brings MainMenu to the front; other
			// keys are reported as not handled.
			case KeyEvent.KEYCODE_BACK: if (event.getRepeatCount() == 0) {
											Intent intent = new Intent(this, MainMenu.class);
											onFinish();
									        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											result = true;
										}
				break;
			}
			return result;
		}	  
		
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every return from the settings screen closes this instance and starts a fresh one,
            // whatever the result code.
            onFinish();
            Intent intent = new Intent(this, RateCheck.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
		
	    /**
	     * This calls Activity.finish directly; this class uses it to close itself before or while
	     * starting another screen.
	     */
	    public void onFinish(){
	    	super.finish();
	    }

 		/**
 		 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
 		 * thread, so the dialogs, DAO writes and spinner updates after the reply all happen on the
 		 * UI thread.
 		 */
 		class RateCheckTask extends AsyncTask<String, Integer, InputStream >{

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
				
						progressDialog.setTitle(getResources().getString(R.string.progress_title));
						progressDialog.setMessage(getResources().getString(R.string.progress_message));
						progressDialog.show();
					}

					@Override
					protected InputStream doInBackground(String... inputXmlStr) {
						IddServiceController iddService = new IddServiceController();
						// A null stream here is treated by onPostExecute as a server timeout.
						InputStream responseStream = iddService.submitRequestToIddServer(inputXmlStr[0]);
						return responseStream;
					}

					@Override
					protected void onPostExecute(InputStream responseStream) {
  					        SAXReader saxReader = new SAXReader();
  					        // External entities in the response are never resolved
  					        saxReader.setEntityResolver(new EntityResolver() {
  					        	// Each external entity resolves to empty input, so the parser
  					        	// never opens another source while reading the reply.
  					        	public InputSource resolveEntity(String publicId, String systemId) {
  					        		return new InputSource(new StringReader(""));
  					        	}
  					        });
							Document document=null;
							try{		
								
							    if (responseStream != null){
								  document = saxReader.read(responseStream);
								  // The stream is closed only after a successful read; if parsing
								  // throws, the catch below reuses the timeout path.
								  responseStream.close();
								} else {
								  // This branch shows the timeout dialog and stops; the catch
								  // below also reaches it through the recursive call with null.
								  progressDialog.dismiss();
								  AlertDialog.Builder alertBox = new AlertDialog.Builder(RateCheck.this);
								  alertBox.setMessage(getResources().getString(R.string.server_timeout))
								       .setCancelable(false)
								       .setNegativeButton(getResources().getString(R.string.dialog_ok),
								     		    new DialogInterface.OnClickListener() {
								     		        		public void onClick(DialogInterface dialog, int id) {
								     		        			dialog.cancel();
								     		        		}
								     		})
								      .show();
								      return;
								}
	
							}
							catch(Exception e){										
								// a reply that can't be read is shown as no reply
								onPostExecute(null);
								return;
							}						

							// The reply is expected to have a result element with a code attribute
							// and a message child, read before the code is checked.
							Element rootElement = document.getRootElement();
							Element result = rootElement.element("result");
							String resultCode = result.attributeValue("code");
							Element messageNode = result.element("message");
							message = messageNode.getStringValue();

							if("idd-040".equals(resultCode)){
								updateLoginStatus();
								// All stored rates are deleted first, so the table holds only the
								// rows from this reply.
								rateCheckDao.deleteAllRates();
								List<Element> telsElement = rootElement.elements("tels");
								// One Rate object is reused for every insert: the tel number is
								// set once per tels block and the country fields once per country,
								// so each insertRate call sees the values set just before it.
								Rate rate = new Rate();
								rate.setPps(pps);

								for(Element perTelsElement: telsElement ){
									String iddTelLineNo = perTelsElement.element("tel").getStringValue();
									rate.setIddNum(iddTelLineNo);

									Element countriesEle=perTelsElement.element("countries");
									List<Element> countryElements = countriesEle.elements("country");
									for (Element countryEle: countryElements){
										String code = countryEle.element("code").getStringValue();
										String name = countryEle.element("name").getStringValue();
										rate.setCountryCode(code);
										
										// Only one of the two name fields is set, chosen by the
										// language, matching which country list setRatesAdapter
										// reads.
										if ("eng".equals(language)){
											rate.setCountryName(name);
										}else{
											rate.setCountryNameChi(name);
										}
										String startDate = countryEle.element("startDate").getStringValue();
										rate.setStartDate(startDate);
										String endDate = countryEle.element("endDate").getStringValue();
										rate.setEndDate(endDate);

										String landlinePeakRate = countryEle.element("landlinePeak").getStringValue();
										rate.setLandlinePeak(landlinePeakRate);
										String landlineOffPeakRate = countryEle.element("landlineOffPeak").getStringValue();
										rate.setLandlineOffPeak(landlineOffPeakRate);
										String mobilePeakRate = countryEle.element("mobilePeak").getStringValue();
										rate.setMobilePeak(mobilePeakRate);
										String mobileOffPeak = countryEle.element("mobileOffPeak").getStringValue();
										rate.setMobileOffPeak(mobileOffPeak);
										String overPrice = countryEle.element("overPrice").getStringValue();
										rate.setOverPrice(overPrice);										
										rateCheckDao.insertRate(rate);
									}
								}
								// The spinners are refilled from the new rows before the progress
								// dialog is dismissed.
								setRatesAdapter();
								progressDialog.dismiss();
							}else if("idd-041".equals(resultCode)){
								progressDialog.dismiss();
								// With idd-041 the login is marked as valid, but the server
								// message is shown and OK returns to MainMenu instead of showing
								// rates.
								updateLoginStatus();
								AlertDialog.Builder builder = new AlertDialog.Builder(RateCheck.this);
								builder.setMessage(message).setCancelable(false)
								.setNegativeButton(getResources().getString(R.string.dialog_ok),
						     		            new DialogInterface.OnClickListener() {
						     		        		public void onClick(DialogInterface dialog, int id) {
						     		        			finish();
						     		        			Intent intent = new Intent(RateCheck.this, MainMenu.class);
						     		        		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						     		        			startActivity(intent);
						     		        		}
						    		})
									.show();
							}else if ("idd-099".equals(resultCode)){
		        				// With idd-099 the message dialog is the same as for idd-041, but
		        				// the login status is not updated.
		        				progressDialog.dismiss();	
		        				
								AlertDialog.Builder builder = new AlertDialog.Builder(RateCheck.this);
								builder.setMessage(message).setCancelable(false)
								.setNegativeButton(getResources().getString(R.string.dialog_ok),
						     		            new DialogInterface.OnClickListener() {
						     		        		public void onClick(DialogInterface dialog, int id) {
						     		        			finish();
						     		        			Intent intent = new Intent(RateCheck.this, MainMenu.class);
						     		        		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						     		        			startActivity(intent);
						     		        		}
						    		})
									.show();
								
							}else if ("idd-011".equals(resultCode)){
								// With idd-011 only the login status is set to "N"; the pps and
								// password stay saved, and the user is sent to Login.
								progressDialog.dismiss();
								SharedPreferences.Editor editor = iddSettings.edit();
								editor.putString("account_login_status", "N");
								editor.commit();														
								finish();
								Login.startLogin(RateCheck.this);
							}													
					}
     	
     }
}
