/*
 * Lists the monthly statements the logged-in account can fetch, and opens a chosen month's PDF.
 * onCreate sends the user to login when no usable saved credentials exist. Otherwise it starts
 * CheckStatementTask, whose background step parses the server reply into statMonthList and
 * numOfTableRow. Its UI step then draws the months as a table, three icons per row. Tapping an
 * icon starts GetStatementFile, which saves that month's PDF in private app storage and opens it
 * in a viewer through StatementFileProvider. Both tasks read pps, desPassword, language,
 * statFilePath and progressDialog, which onCreate fills before either task can run.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.server.IddServiceController;
import net.jaldalia.prov.idd.util.IddButtonListener;
import net.jaldalia.prov.idd.util.StatementFileProvider;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * This class is the function "Customer Statement" UI
 *
 */
public class CustomerStatement extends Activity {
	
	// variable "context" of the app
	private Context context;
	// message returned by the server
	private String message;
	// the variable "SharedPreferences";
	private SharedPreferences iddSettings;
	// Language option
    private String language;
    // Variable of "personal log on setting"
    private String pps; 
    // Variable of "Password of the Personal log on setting"
    private String desPassword; 
    /**
     * Private files directory of the app, set in onCreate. Statement PDFs are written and looked
     * up here as "statement" plus the month with slashes removed plus ".pdf"; for example
     * "2012/03" becomes statement201203.pdf.
     */
    private String statFilePath;
	// the ProgressDialog to show user waiting the background action;
	private ProgressDialog progressDialog;
	// List for saving available Month
	private List<String> statMonthList;
	// for creating the row of table, store by reading the month of statement
	private int numOfTableRow = 0;
	/**
	 * Shows the stored pps value under the header; it is only found when the credential check in
	 * onCreate passes.
	 */
	private TextView ppsTextView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        context = this.getApplicationContext();
        statFilePath = this.getFilesDir().getPath();
		progressDialog = new ProgressDialog(this);
        iddSettings = ((IddApplication)this.getApplicationContext()).getIddSettings();
        
        String userLogonStatus = iddSettings.getString("account_login_status", "N");
        String keepSignedIn = iddSettings.getString("account_keep_signed_in", ""); 
        pps = iddSettings.getString("account_pps", "");        
        desPassword = iddSettings.getString("account_password", "");
        
        
        // Every request needs pps and password. The user is sent to Login when logged out without
        // keep-signed-in, or when either credential is empty. In that case the activity finishes
        // and the rest of onCreate, including setContentView, is skipped.
        if( ("N".equals(userLogonStatus) && (!"Y".equals(keepSignedIn)) ) || ("".equals(pps)) || ("".equals(desPassword)) ){
			this.onFinish();
			Login.startLogin(this);        	
        }else{
            setContentView(R.layout.statement);
            Button usageButton = (Button) findViewById(R.id.usageButton);
            Button rateButton = (Button) findViewById(R.id.rateButton);
            Button addressBookButton = (Button) findViewById(R.id.addressBookButton);
            Button customerStatementButton = (Button) findViewById(R.id.customerStatementButton);
            Button aboutButton = (Button) findViewById(R.id.aboutButton);
			ppsTextView = (TextView)findViewById(R.id.accountPPS);
			Button homeButton = (Button) findViewById(R.id.homeButton);
            
            usageButton.setOnClickListener(new IddButtonListener(this));
            rateButton.setOnClickListener(new IddButtonListener(this));
            addressBookButton.setOnClickListener(new IddButtonListener(this));
            customerStatementButton.setOnClickListener(new IddButtonListener(this));
            aboutButton.setOnClickListener(new IddButtonListener(this));
            
            customerStatementButton.setBackgroundResource(R.drawable.footstatementbutton_p);
            
            homeButton.setOnClickListener(new IddButtonListener(this));
            
            // getting the language setting
    		language = iddSettings.getString("idd_language_setting", "eng");
        	ppsTextView.setText(pps);
    		
            // pps, password and language go inside quoted attributes, so each passes through
            // Login.escapeXml before being joined into the request.
            String requestXmlStr = "<idd>"
				                + "<account pps=\"" + Login.escapeXml(pps) + "\" "
				                           + "password=\"" + Login.escapeXml(desPassword) + "\" "
				                           + "iddType=\"" + "0030" + "\" "
				                           + "language=\"" + Login.escapeXml(language) + "\">"
				                   + "<action>" + "STATEMENT_MONTH" + "</action>"
				                + "</account>"
				            + "</idd>";            	
    		CheckStatementTask statementTask = new CheckStatementTask();
    		statementTask.execute(new String[]{requestXmlStr});
        	
            // ScrollView
    		ViewGroup.LayoutParams params = findViewById(R.id.scroll).getLayoutParams();
            // Makes the scroll view one and a half times the display height; for an 800 px display
            // that is 800 + 400 = 1200 px.
            params.height = this.getWindowManager().getDefaultDisplay().getHeight() + (int)(this.getWindowManager().getDefaultDisplay().getHeight() * 0.50);
            ScrollView sv=(ScrollView)findViewById(R.id.scroll);
            sv.setLayoutParams(params);            
        }
    }
    
    
	/**
	 * Item ids 3, 4 and 5 are the ones onOptionsItemSelected switches on: logout, about and
	 * settings.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);		
		menu.add(0, 3, 1, getResources().getString(R.string.menu_logout)).setIcon(getResources().getDrawable(R.drawable.menu_logout_selector));
        menu.add(0, 4, 1, getResources().getString(R.string.menu_about)).setIcon(getResources().getDrawable(R.drawable.menu_about_selector));
		menu.add(0, 5, 1, getResources().getString(R.string.menu_setting)).setIcon(getResources().getDrawable(R.drawable.menu_setting_selector));
		setMenuBackground();
		return true;
	}
	
	
	/** Hack to customized menu rollover colors */
	protected void setMenuBackground(){
		  // Installs an inflater factory that handles only views with this menu item class name.
		  // It creates them through the same inflater, then posts a change to black text, since
		  // the menu sets the item's own colour after creation. Returning null for every other
		  // name, or after an exception, lets the inflater build the view in its usual way.
		  getLayoutInflater().setFactory( new LayoutInflater.Factory() {
		    public View onCreateView(String name, Context context, AttributeSet attrs ){ 
		      if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" )){
				try { // Ask our inflater to create the view
		          LayoutInflater li = getLayoutInflater();
		          final View v = li.createView( name, null, attrs );
		          // post the colour change so it is applied after the menu item is set up
		          new Handler().post( new Runnable() {
		            public void run() {
		             ((TextView)v).setTextColor(Color.BLACK);
		            }
		          });
		          return v;
		        } catch ( InflateException e ) {
		        	e.printStackTrace();
		        }
		        catch ( ClassNotFoundException e ) {
		        	e.printStackTrace();
		        }
		      }   
		      return null;
		    }
		  } );
		}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch(item.getItemId()){
		case 3:
		{
			// Logout: after confirmation the stored status, pps, password and encryption flag are
			// cleared. Login then restarts with CLEAR_TOP and the logout_app extra, and this
			// activity finishes.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(this.getResources().getString(R.string.confirm_logout))
					.setCancelable(false)
					.setPositiveButton(this.getResources().getString(R.string.dialog_ok), 
							new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int id) {
								SharedPreferences.Editor editor = iddSettings.edit();
								editor.putString("account_login_status", "N");
								editor.putString("account_pps", "");								
								editor.putString("account_password", "");
								editor.putString("idd_account_password_encryped", "N");								
								// commit writes synchronously, so the cleared values are stored
								// before Login starts and reads them.
								editor.commit();
								Intent intent = new Intent(CustomerStatement.this, Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("logout_app", "Y");
								onFinish();
								startActivity(intent);
								finish();
				         }
						}
					)
					.setNegativeButton(this.getResources().getString(R.string.dialog_cancel), 
							new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int id) {
 
				        	dialog.dismiss();
				         }
						}
					)
					.show();
		}
			break;
		case 4:
		{
			TextView copyrightView = new TextView(this);
			copyrightView.setText(this.getResources().getString(R.string.copyright));
			copyrightView.setTextSize(14);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon50)
			       .setTitle(this.getResources().getString(R.string.app_name))
			       .setView(copyrightView);
			builder.setCancelable(false)
					.setPositiveButton(this.getResources().getString(R.string.dialog_ok), 
							new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int id) {
				        	dialog.cancel();
				         }
						}
					).show();
			
		}
			break;
		case 5:
		{
			// Whatever UserSetting returns comes back through onActivityResult, which rebuilds
			// this screen.
			Intent intent = new Intent(this, UserSetting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			startActivityForResult(intent, 0);    			
		}			
			break;
		}
		return true;
	}	
	 
	
	/**
	 * Marks the account as logged in; called only when the server answers idd-050 or idd-051,
	 * meaning it accepted the credentials.
	 */
	private void updateLoginStatus(){
		SharedPreferences.Editor editor = iddSettings.edit();
        editor.putString("account_login_status", "Y");
        editor.commit();
	}
	
	
   /**
    * A first back press, not a key repeat, goes to MainMenu with CLEAR_TOP and closes this screen.
    * Every other key returns false, leaving the event unconsumed.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {  
       boolean isHandle = false;  
       switch (keyCode) {           
           case KeyEvent.KEYCODE_BACK:{
	          if (event.getRepeatCount() == 0) {  
	        	  Intent intent = new Intent(this, MainMenu.class);
				  this.onFinish();				  
				  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				  startActivity(intent);
				  isHandle = true; 				
	          }
	       break; 
           }
       }
       return isHandle;
   }
	
	
   /**
    * For any request or result code, the activity finishes and starts itself again. The new
    * onCreate then rereads settings such as language and fetches the month list again.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
	   super.onActivityResult(requestCode, resultCode, data);  
	   this.onFinish();
	   Intent intent = new Intent(this, CustomerStatement.class);
	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   startActivity(intent);

   }   
   
	
	 public void onFinish() {	 
		 super.finish();	
	 }
	
	
	/**
	 * Fetches the list of available statement months. doInBackground returns the server result
	 * code, or null when no readable reply arrived.
	 */
	class CheckStatementTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();               
			progressDialog.setMessage(getResources().getString(R.string.loading_message));
			progressDialog.show();
		}	
		
		@Override
		protected  String doInBackground(String... params) {
			
			String resultCode = null;
           
			IddServiceController serviceController = new IddServiceController();
			// A null stream is treated as a network failure: the error dialog is posted to the UI
			// thread and null is returned.
			InputStream resultsStream  = serviceController.submitRequestToIddServer(params[0]);
					
			// dialogs have to be shown from the UI thread
			Runnable networkError = new Runnable() {
				public void run() {
					 AlertDialog.Builder builder = new AlertDialog.Builder(CustomerStatement.this);
					 builder.setMessage(getResources().getString(R.string.network_error_msg))
						        .setTitle(getResources().getString(R.string.network_error_title))
						        .setCancelable(false)
						        .setNegativeButton(getResources().getString(R.string.dialog_ok), 
						        	new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						                    dialog.cancel();
						                }
						            }
						        ).show();
				}
			};
			if(resultsStream == null ){
				runOnUiThread(networkError);
			} else{
				SAXReader saxReader = new SAXReader();
				Document document = null;
				try {
					document = saxReader.read(resultsStream);
					resultsStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// a reply that can't be read is shown as no reply
					runOnUiThread(networkError);
					return resultCode;
				}
				
				// Reads the result code, then copies the message text into the message field;
				// onPostExecute shows it for idd-051 and idd-099.
				Element rootElement = document.getRootElement();
		
				Element resultEle = rootElement.element("result");
				resultCode = resultEle.attributeValue("code");
				Element messageEle = resultEle.element("message");
				message = messageEle.getStringValue();
				// The months element is read only for idd-050; other codes leave statMonthList and
				// numOfTableRow untouched.
				if("idd-050".equals(resultCode)){	
					Element months = rootElement.element("months");
					List<Element> monthList = months.elements("month");
		
					// create a stat month list
					statMonthList = new ArrayList<String>();
					
					for(Iterator<Element> iter = monthList.iterator(); iter.hasNext();) {
						Element monthEle = iter.next();
						String statementMonth = monthEle.getStringValue();
						statMonthList.add(statementMonth);
					}
			
					// three statements per table row
					if( statMonthList.size() > 0 ){
						// Rows are the month count divided by 3, rounded up. For example, 7 months
						// gives 7/3 = 2 with remainder 1, so 3 rows, while 6 months gives exactly
						// 2. With no months numOfTableRow stays 0 and no rows are drawn.
						int numOfLine = statMonthList.size() / 3;
						if( (statMonthList.size() % 3) > 0){
							numOfTableRow = numOfLine + 1;
						}else{
							numOfTableRow = numOfLine;
						}
					}
				} 
			}
			
			return resultCode;
			
		}
		
		 @Override
		 protected void onPostExecute(String statementResultCode) {
			 progressDialog.dismiss();
			 // idd-050 builds the table. Any other code not matched below, including null after a
			 // network error, only dismisses the progress dialog.
			 if("idd-050".equals(statementResultCode)){
				 updateLoginStatus();
				 	
					TableLayout statTable = (TableLayout)findViewById(R.id.statementTable);
					TableRow.LayoutParams lp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT
							);

					statTable.setStretchAllColumns(false);
					
					int countRow = 0;
					int monthIdx = 0;
					// monthIdx is declared outside both loops, so each row picks up where the
					// previous row stopped.
					for(int i = 1; i<=numOfTableRow; i++) {

					  TableRow imageRow = new TableRow(CustomerStatement.this);
					  lp.leftMargin =10;
					  lp.topMargin = 20;
					  imageRow.setLayoutParams(lp);
					  TableRow monthRow = new TableRow(CustomerStatement.this);
					  TableRow spaceRow = new TableRow(CustomerStatement.this);
					  spaceRow.setMinimumHeight(20);
					  
					  // Adds months to the current row until a third icon lands. countRow counts
					  // icons over the whole table, so the break comes at every multiple of 3. The
					  // monthIdx++ before break is needed because break skips the loop's own
					  // increment. With 7 months, the rows get indices 0–2, 3–5 and then 6.
					  for (;  monthIdx < statMonthList.size(); monthIdx++){
						    String monthValue = statMonthList.get(monthIdx);
							countRow++;
							// The month with slashes removed becomes the view id (e.g. 201203).
							// parseInt throws if anything other than digits remains.
							int statFileID = Integer.parseInt(monthValue.replaceAll("/", ""));
							ImageView statImageView = new ImageView(CustomerStatement.this);
							statImageView.setBackgroundResource(R.drawable.statement_file_selector);
							// Only the first month in the server's list gets the "new" background.
							if( monthIdx == 0 ){
								statImageView.setBackgroundResource(R.drawable.new_statement_file_selector);
								
							}
							// Uses the same file name GetStatementFile writes, so an icon can show
							// a previously saved file for that month.
							String statementUri = statFilePath+"/statement" + monthValue.replaceAll("/", "") + ".pdf";
							statImageView.setImageURI(Uri.parse(statementUri));
							statImageView.setId(statFileID);
							statImageView.setClickable(true);
							imageRow.addView(statImageView);
							TextView statMonthValue = new TextView(CustomerStatement.this);
							statMonthValue.setTextColor(getResources().getColor(R.color.grep_text));
							statMonthValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
							statMonthValue.setText("   "+monthValue);
							monthRow.addView(statMonthValue);
							statImageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {

									GetStatementFile getStatFile = new GetStatementFile();
				
									// the view id holds the month as yyyyMM
									if( v.getId() != 0){
										// Splits the id back into a "yyyy/MM" request; 201203
										// gives "2012" and "03", which become "2012/03".
										String year = String.valueOf(v.getId()).substring(0, 4);
										String month = String.valueOf(v.getId()).substring(4, 6);
										getStatFile.execute(new String[]{year+"/"+month});
									}
								}
							});	
							
							if(  countRow > 2 && (countRow % 3) == 0 ){
								monthIdx++;
								break;
							}
					  }

					  // Each outer pass adds three rows: the icons, their month labels, and a 20
					  // px spacer.
					  statTable.addView(imageRow);
					  statTable.addView(monthRow);
					  statTable.addView(spaceRow);
					}				 
			} else if("idd-051".equals(statementResultCode)) {
				updateLoginStatus();
				  AlertDialog.Builder builder = new AlertDialog.Builder(CustomerStatement.this);
				  builder.setMessage(message)
					        .setCancelable(false)
					        .setNegativeButton(getResources().getString(R.string.dialog_ok), 
					        	new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int id) {
						        		finish();
					    				Intent intent = new Intent(CustomerStatement.this, MainMenu.class);
					    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    				startActivity(intent);
					                }
					            }
					        ).show();
			} else if("idd-099".equals(statementResultCode)){
				  AlertDialog.Builder builder = new AlertDialog.Builder(CustomerStatement.this);
				  builder.setMessage(message)
					        .setCancelable(false)
					        .setNegativeButton(getResources().getString(R.string.dialog_ok), 
					        	new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int id) {
						        		finish();
					    				Intent intent = new Intent(CustomerStatement.this, MainMenu.class);
					    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    				startActivity(intent);
					                }
					            }
					        ).show();				
			} else if( "idd-011".equals(statementResultCode) ){
				SharedPreferences.Editor editor = iddSettings.edit();
				editor.putString("account_login_status", "N");
				editor.commit();
				finish();
				Login.startLogin(CustomerStatement.this);
				
			}	    	 
		 }	    
	}
	
	
	/**
	 * Downloads one month's statement. The parameter is "yyyy/MM", and the result is that same
	 * month on success or "" on any failure.
	 */
	class GetStatementFile extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();               
			progressDialog.setMessage(getResources().getString(R.string.loading_message));    
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String statementMonth = params[0];
			String requestStatFileXmlStr;
			InputStream resultIs;
			String statFile;
			try {	
				IddServiceController serviceController = new IddServiceController();

				requestStatFileXmlStr =		"<idd>"
										+ "<account pps=\"" + Login.escapeXml(pps) + "\" "
								        + "password=\"" + Login.escapeXml(desPassword) + "\" "
								        + "iddType=\"" + "0030" + "\" "
								        + "language=\"" + Login.escapeXml(language) + "\">"
								        + "<action>" + "STATEMENT_FILE" + "</action>"
								        + "<month>" + statementMonth + "</month>"
								 + "</account>"
							+"</idd>"; 
				 
				 resultIs = serviceController.submitRequestToIddServer(requestStatFileXmlStr);
				 
				 if(resultIs != null){
					 statFile = "statement" + statementMonth.replaceAll("/", "") + ".pdf";
					 
					 Log.e(" ====== Statement File Stream Path ===== ",statFile);
					 
					 // The whole reply is buffered in memory one byte at a time before writing.
					 // MODE_PRIVATE replaces any earlier file with the same name.
					 ByteArrayOutputStream bos = new ByteArrayOutputStream();
					 int ch;

					 while ((ch = resultIs.read()) != -1) {
						 bos.write(ch);
					 }
				
					 FileOutputStream fos = openFileOutput(statFile, Context.MODE_PRIVATE);
					 fos.write(bos.toByteArray());
					 bos.close();
					 resultIs.close();
					 fos.flush();
					 fos.close();
				 }else{
					 // An empty month tells onPostExecute to do nothing; no error dialog is shown
					 // for a failed download.
					 statementMonth = "";
				 }
			} catch (Exception e) {
				statementMonth = "";
				e.printStackTrace();
			}
			
			return statementMonth; 
		}
		
		
		@Override
		protected void onPostExecute(String requestStatementMonth) {
			progressDialog.dismiss();
			if(!requestStatementMonth.equals("")){
				// Builds the same file name that doInBackground wrote from the returned month.
				String monthKey = requestStatementMonth.replaceAll("/", "");
				File statementFile = new File(statFilePath+"/statement" + monthKey + ".pdf");
				Intent target = new Intent(Intent.ACTION_VIEW);
				target.addCategory(Intent.CATEGORY_DEFAULT);
				target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// the file stays private: the viewer reads it through the provider, for this intent only
				Uri filePath = StatementFileProvider.getUri(statementFile.getName());
				target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				target.setDataAndType(filePath, "application/pdf");
				startActivity(target);
			}
		}
		
	}
	
}
