/*
 * Shows the signed-in user's call usage for the current period and a second optional block,
 * fetched from the service when the screen opens. onCreate first checks saved credentials in the
 * app's shared settings and sends the user to Login if they are missing. Otherwise it binds the
 * views, resizes some of them for the screen width, builds an XML request and starts
 * UsageCheckTask. That task posts the request on a worker thread, then parses the XML reply on the
 * UI thread to fill the views or react to the result code. The options menu offers logout, an
 * about dialog and settings, and returning from settings restarts this screen.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.dao.UsageCheckDao;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.server.IddServiceController;
import net.jaldalia.prov.idd.util.IddButtonListener;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Activity whose view fields are bound only on the signed-in path of onCreate; on the other path
 * it finishes at once and none of them are set.
 */
public class UsageCheck
        extends Activity
{
    /**
     * Application context, used to construct the DAO.
     */
    private Context context;
    private TextView iddUsageCutOffDate;
    private TextView iddUsageFromDate;
    private TextView iddTotalCallMin;
    private TextView iddTotalFreeMin;
    private TextView iddMonthlyFreeMin;
    private TextView iddTotalUsedFreeMin;
    private TextView iddTotalCalledCharge;
    private TextView iddUsedFreeMin;
    private TextView icfTotalCallMin;
    private TextView icfTotalFreeMin;
    private TextView icfUsedFreeMin;
    private TextView icfTotalUsedFreeMin;
    private TextView icfTotalCalledCharge;
    private TextView icfMonthFeeText;
    private TextView iddTotalCallMinText;
    private TextView icfTotalCallMinText;
    private ProgressBar iddTotalCallMinProgressBar;
    private ProgressBar icfTotalCallMinProgressBar;
    private RelativeLayout icfLine;
    private LinearLayout indicator1;
    private LinearLayout indicator2;
    private LinearLayout.LayoutParams iddLayoutParam;
    private LinearLayout.LayoutParams icfLayoutParam;
    private LinearLayout linear6;
    private LinearLayout linear7;
    private LinearLayout linear11;
    private LinearLayout linear12;
    /**
     * Text of the reply's result message, kept here so the dialogs in onPostExecute can show it.
     */
    private String message;
    /**
     * Localized unit suffix appended to minute counts. It is read after the task starts, but it is
     * still set before onPostExecute uses it, because onPostExecute runs on the UI thread only
     * after onCreate returns.
     */
    private String minute;
    private UsageCheckDao usageCheckDao;
    /**
     * A single dialog created in onCreate, shown by onPreExecute and dismissed by onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * App-wide settings that hold the login flag, account fields and language. Logout clears them
     * and a successful reply marks the user as logged in.
     */
    private SharedPreferences iddSettings;
    /**
     * Starts as the first note view. If the reply has the second block, it is repointed to the
     * second note view.
     */
    private TextView usageTC;
    /**
     * Display width in pixels, read once in onCreate to decide whether the fixed layout widths are
     * replaced.
     */
    private int screenWidth;

    /**
     * The request is sent only when the user counts as signed in, which means the login flag is
     * not "N" or keep-signed-in is "Y", and both the pps and password settings are non-empty. For
     * example, flag "N" with keep-signed-in "Y" and both fields filled still proceeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        IddApplication iddApplication = (IddApplication) getApplicationContext();
        iddSettings = iddApplication.getIddSettings();
        // A missing login flag defaults to "N", so a fresh install counts as signed out unless
        // keep-signed-in is "Y".
        String userLogonStatus = iddSettings.getString("account_login_status", "N");
        String keepSignedIn = iddSettings.getString("account_keep_signed_in", "");
        String pps = iddSettings.getString("account_pps", "");
        String desPassword = iddSettings.getString("account_password", "");

        if ((!"N".equals(userLogonStatus) || keepSignedIn.equals("Y"))
                && (!"".equals(pps)) && (!"".equals(desPassword)))
        {
            // The layout has to be set before any findViewById call below, or every lookup returns
            // null.
            setContentView(R.layout.usage);
            context = getApplicationContext();
            usageCheckDao =  new UsageCheckDao(context);
            Button usageButton = (Button)findViewById(R.id.usageButton);
            Button rateButton = (Button)findViewById(R.id.rateButton);
            Button addressBookButton = (Button)findViewById(R.id.addressBookButton);
            Button customerStatementButton = (Button)findViewById(R.id.customerStatementButton);
            Button aboutButton = (Button)findViewById(R.id.aboutButton);
            Button homeButton =(Button)findViewById(R.id.homeButton);
            linear6=(LinearLayout)findViewById(R.id.linear6);
            linear7=(LinearLayout)findViewById(R.id.linear7);
            linear11=(LinearLayout)findViewById(R.id.linear11);
            linear12=(LinearLayout)findViewById(R.id.linear12);
            indicator1=(LinearLayout)findViewById(R.id.indicatorlinear1);
            indicator2=(LinearLayout)findViewById(R.id.indicatorlinear2);

            // Created here so the async task's callbacks can reach it through the field.
            progressDialog = new ProgressDialog(this);

            usageButton.setOnClickListener(new IddButtonListener(this));
            rateButton.setOnClickListener(new IddButtonListener(this));
            addressBookButton.setOnClickListener(new IddButtonListener(this));
            customerStatementButton.setOnClickListener(new IddButtonListener(this));
            aboutButton.setOnClickListener(new IddButtonListener(this));
            homeButton.setOnClickListener(new IddButtonListener(this));

            // Marks the footer's usage button as the current screen by giving it its pressed-state
            // drawable.
            usageButton.setBackgroundResource(R.drawable.footusagebutton_p);

            iddUsageCutOffDate = (TextView) findViewById(R.id.iddUsageCutOffDate);
            iddUsageFromDate = (TextView) findViewById(R.id.iddUsageFromDate);
            iddTotalCallMin = (TextView) findViewById(R.id.iddTotalCallMin);
            iddTotalCallMinProgressBar = (ProgressBar) findViewById(R.id.iddTotalCallMinProgressBar);
            iddTotalUsedFreeMin = (TextView) findViewById(R.id.iddTotalUsedFreeMin);
            iddTotalFreeMin = (TextView) findViewById(R.id.iddTotalFreeMin);
            iddUsedFreeMin = (TextView) findViewById(R.id.iddUsedFreeMin);
            iddTotalCallMinText = (TextView) findViewById(R.id.iddTotalCallMinText);
            iddTotalCalledCharge = (TextView) findViewById(R.id.iddTotalCalledCharge);
            iddMonthlyFreeMin = (TextView)findViewById(R.id.iddMonthlyFreeMin);

            icfTotalCallMinText = (TextView) findViewById(R.id.icfTotalCallMinText);
            icfMonthFeeText = (TextView) findViewById(R.id.IcfMonthFeeText);
            icfTotalCallMin = (TextView) findViewById(R.id.icfTotalCallMin);
            icfTotalCallMinProgressBar = (ProgressBar) findViewById(R.id.icfTotalCallMinProgressBar);
            icfTotalUsedFreeMin = (TextView) findViewById(R.id.icfTotalUsedFreeMin);
            icfTotalFreeMin = (TextView) findViewById(R.id.icfTotalFreeMin);
            icfUsedFreeMin = (TextView) findViewById(R.id.icfUsedFreeMin);
            icfTotalCalledCharge = (TextView) findViewById(R.id.IcfTotalCalledCharge);
            icfLine = (RelativeLayout)findViewById(R.id.icfLine);
            usageTC = (TextView)findViewById(R.id.usagetc);
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // On any width other than 480, the label and value columns are sized from the width.
            // For example, an 800-pixel display gives leftWidth 480 and rightWidth 208.
            if(screenWidth != 480){
                // The two columns together take 86% of the width, and the progress bars below span
                // both.
                int leftWidth = (int)(getWindowManager().getDefaultDisplay().getWidth()*0.6);
                int rightWidth = (int)(getWindowManager().getDefaultDisplay().getWidth()*0.26);

                ViewGroup.LayoutParams iddTotCallLP = findViewById(R.id.iddTotalCallMinText).getLayoutParams();
                ViewGroup.LayoutParams iddMonthlyLP = findViewById(R.id.iddMonthlyFreeMin).getLayoutParams();

                ViewGroup.LayoutParams icfTotalCallLP = findViewById(R.id.icfTotalCallMinText).getLayoutParams();
                ViewGroup.LayoutParams icfMonthFeeLP = findViewById(R.id.IcfMonthFeeText).getLayoutParams();

                ViewGroup.LayoutParams iddProgressBarLP = findViewById(R.id.iddTotalCallMinProgressBar).getLayoutParams();
                ViewGroup.LayoutParams icfProgressBarLP = findViewById(R.id.icfTotalCallMinProgressBar).getLayoutParams();

                iddTotCallLP.width = leftWidth;
                iddTotalCallMinText.setLayoutParams(iddTotCallLP);
                iddMonthlyLP.width = leftWidth;
                iddMonthlyFreeMin.setLayoutParams(iddMonthlyLP);
                icfTotalCallLP.width=leftWidth;
                icfTotalCallMinText.setLayoutParams(icfTotalCallLP);
                icfMonthFeeLP.width=leftWidth;
                icfMonthFeeText.setLayoutParams(icfMonthFeeLP);
                 // With the 800-pixel example, each progress bar becomes 480 + 208 = 688 pixels
                 // wide.
                 iddProgressBarLP.width = (leftWidth+rightWidth);
                iddTotalCallMinProgressBar.setLayoutParams(iddProgressBarLP);
                icfProgressBarLP.width = (leftWidth+rightWidth);
                icfTotalCallMinProgressBar.setLayoutParams(icfProgressBarLP);

                ViewGroup.LayoutParams iddUsedFreeLP = findViewById(R.id.iddUsedFreeMin).getLayoutParams();
                ViewGroup.LayoutParams iddTotalCallLP = findViewById(R.id.iddTotalCallMin).getLayoutParams();
                ViewGroup.LayoutParams icfTotalCallMinLP = findViewById(R.id.icfTotalCallMin).getLayoutParams();
                ViewGroup.LayoutParams icfUsedFreeMinLP = findViewById(R.id.icfUsedFreeMin).getLayoutParams();

                iddUsedFreeLP.width=rightWidth;
                iddUsedFreeMin.setLayoutParams(iddUsedFreeLP);
                iddTotalCallLP.width=rightWidth;
                iddTotalCallMin.setLayoutParams(iddTotalCallLP);
                icfTotalCallMinLP.width=rightWidth;
                icfTotalCallMin.setLayoutParams(icfTotalCallMinLP);
                icfUsedFreeMinLP.width=rightWidth;
                icfUsedFreeMin.setLayoutParams(icfUsedFreeMinLP);

            }


            // The language defaults to "eng" when the user has never chosen one.
            String language = iddSettings.getString("idd_language_setting", "eng");

            StringBuilder requestXmlStr = new StringBuilder();

            // Each user value is escaped before going into a double-quoted attribute, so quotes or
            // ampersands in the pps, password or language can't break the request XML.
            requestXmlStr.append("<idd>")
                         .append("<account pps=\"").append(escapeXml(pps)).append("\" ")
                         .append("password=\"").append(escapeXml(desPassword)).append("\" ")
                         .append("iddType=\"0030\" ")
                         .append("language=\"").append(escapeXml(language)).append("\"")
                         .append(">")
                         .append("<action>CHECK_USAGE</action>")
                         .append("</account>").append("</idd>");

            // An AsyncTask instance runs only once, so each visit to this screen creates a new
            // one.
            UsageCheckTask usageCheckTask = new UsageCheckTask();
            usageCheckTask.execute(requestXmlStr.toString());
            
            minute=this.getResources().getString(R.string.usage_minutes);
        } else {
            // Closes this screen before opening Login, so Back from Login does not return to an
            // unloaded usage page.
            onFinish();
            Login.startLogin(this);
        }
    }

    // Escapes a value for use inside a double-quoted XML attribute
    private static String escapeXml(String value) {
        // Null is returned unchanged instead of being turned into text.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first. Otherwise the "&" inside entities made by the later
        // replacements would be escaped again, for example a"b would become a&amp;quot;b instead
        // of a&quot;b.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Adds logout (id 3), about (id 4) and settings (id 5). onOptionsItemSelected switches on
     * these same ids.
     */
    @Override
      public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0,3,1, this.getResources().getString(R.string.menu_logout)).setIcon(this.getResources().getDrawable(R.drawable.menu_logout_selector));
        menu.add(0,4,1, this.getResources().getString(R.string.menu_about)).setIcon(this.getResources().getDrawable(R.drawable.menu_about_selector));
        menu.add(0,5,1, this.getResources().getString(R.string.menu_setting)).setIcon(this.getResources().getDrawable(R.drawable.menu_setting_selector));
        // LayoutInflater accepts a factory only once, so this must run at most once per activity
        // instance.
        setMenuBackground();
        return true;
      }

      protected void setMenuBackground(){
              // The factory sees every view that this activity's inflater creates, but it acts
              // only on icon menu item views and colours their text black.
              getLayoutInflater().setFactory( new LayoutInflater.Factory() {
                  public View onCreateView(String name, Context context, AttributeSet attrs) {
                      if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
                          try { // Ask our inflater to create the view
                              LayoutInflater li = getLayoutInflater();
                              // The inflater is asked to build the item view itself, so the
                              // default class is kept and only its colour changes afterwards.
                              final View view = li.createView( name, null, attrs );
                              // The text colour is applied once the menu item has been set up
                              new Handler().post( new Runnable() {
                                  public void run () {
                                      // sets the text color
                                      ((TextView) view).setTextColor(Color.BLACK);
                                  }
                              } );
                              // Returning the built view stops the inflater from creating a second
                              // one.
                              return view;
                          }
                          catch ( InflateException e ) {e.printStackTrace();}
                          catch ( ClassNotFoundException e ) {e.printStackTrace();}
                      }
                      // Null tells the inflater to create the view the usual way, and this also
                      // covers the failure cases above.
                      return null;
                  }
              });
          }

      /**
       * Every item is reported as handled, including ids that are not matched below.
       */
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch(itemId) {
        // Logout is confirmed first, and the dialog can only be closed through one of its two
        // buttons.
        case 3:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getResources().getString(R.string.confirm_logout))
                   .setCancelable(false)
                   .setPositiveButton(this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // Clears the login flag and both credentials, so the next onCreate
                           // check fails and the user is sent to Login.
                           final SharedPreferences.Editor editor = iddSettings.edit();
                           editor.putString("account_login_status", "N");
                           editor.putString("account_pps", "");
                           editor.putString("account_password", "");
                           editor.commit();

                           // The "logout_app" extra is set to "Y" so Login can tell this launch
                           // came from a logout.
                           Intent intent = new Intent(UsageCheck.this, Login.class);
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           intent.putExtra("logout_app", "Y");
                           onFinish();
                           UsageCheck.this.startActivity(intent);
                           finish();
                       }
                   })
                   .setNegativeButton(this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                       }
             }).show();
            break;
        case 4:
            TextView copyrightView = new TextView(this);
            copyrightView.setText(this.getResources().getString(R.string.copyright));
            copyrightView.setTextSize(14);
            AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
            aboutBuilder.setIcon(R.drawable.icon50)
                    .setTitle(this.getResources().getString(R.string.app_name))
                    .setView(copyrightView);
            aboutBuilder.setCancelable(false).setPositiveButton(this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
            break;
        // Opens settings for a result. onActivityResult then restarts this screen whatever result
        // comes back.
        case 5:
            Intent intent = new Intent(this, UserSetting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivityForResult(intent, 0);
            break;
        }
        return true;
      }

      /**
       * Runs only after a reply with code "idd-030", so an accepted request sets the stored login
       * flag to "Y".
       */
      private void updateLoginStatus() {
    	  final SharedPreferences.Editor editor = this.iddSettings.edit();
    	  editor.putString("account_login_status", "Y");
    	  editor.commit();
      }

    /**
     * A first Back press finishes this screen and opens MainMenu with CLEAR_TOP. Repeated key
     * events from a held Back key are ignored.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            final Intent intent = new Intent(this, MainMenu.class);
            onFinish();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        // All other keys return false without calling the superclass, so this activity does not
        // handle them by default.
        return false;
    }

    /**
     * Finishes and relaunches this activity, so onCreate runs again and re-reads settings such as
     * language before requesting usage again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onFinish();
        Intent intent = new Intent(this, UsageCheck.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Calls Activity.finish directly; the flows above call it before starting their next activity.
     */
    public void onFinish(){
        super.finish();
    }

    /**
     * Takes the request XML and yields the reply stream, or null when the service controller
     * returns none.
     */
    class UsageCheckTask extends AsyncTask<String, Integer, InputStream> {

        /**
         * Runs on the UI thread before the request, showing the loading message in the shared
         * dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.loading_message));
            progressDialog.show();
        }

        @Override
        protected InputStream doInBackground(String... params) {
            IddServiceController serviceController = new IddServiceController();
            // Only the first parameter is sent. onCreate always passes exactly one request string.
            InputStream responseStream = serviceController.submitRequestToIddServer(params[0]);
            return responseStream;        
        }

        @Override
        protected void onPostExecute(InputStream responseStream) {
            // Dismissed before any branch, so it also closes on the no-reply path.
            progressDialog.dismiss();
            SAXReader saxReader = new SAXReader();
            Document document = null;
            try {
            // No reply shows the timeout dialog and leaves the screen unchanged.
            if(responseStream == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(UsageCheck.this);
            builder.setMessage(getResources().getString(R.string.server_timeout)).setCancelable(false).setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
            }).show();
            return;
            }
                // The stream is closed only after a successful read.
                document = saxReader.read(responseStream);
                responseStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // a reply that can't be read is shown as no reply
                onPostExecute(null);
                return;
            }
            // A reply must contain a result element with a code attribute and a message child. The
            // message text is stored before the code is checked.
            Element rootElement = document.getRootElement();
            Element resultElement = rootElement.element("result");
            String resultCode = resultElement.attributeValue("code");
            Element messageElement = resultElement.element("message");
            message = messageElement.getStringValue();
            // Only this code fills the usage views. Codes other than the four checked here leave
            // the screen as it was laid out.
            if("idd-030".equals(resultCode)) {  
            	updateLoginStatus();
                Element usageElement = rootElement.element("usage");
                Element startDayEle = usageElement.element("startDay");
                Element cutOffDayEle = usageElement.element("cutOffDay");
                Element totalCallMinEle = usageElement.element("totalCallMin");
                Element totalFreeMinEle = usageElement.element("totalFreeMin");
                Element totalUsedFreeMinEle = usageElement.element("totalUsedFreeMin");
                Element totalCalledChargeEle = usageElement.element("iddCallCharge");
                Element icfEle = usageElement.element("icf");
                Element icfCallMinEle = usageElement.element("icfCallMin");
                Element icfFreeMinEle = usageElement.element("icfFreeMin");
                Element icfUsedFreeMinEle = usageElement.element("icfUsedFreeMin");
                Element iddMoreOffer = usageElement.element("iddMP");
                Element icfMoreOffer = usageElement.element("icfMP");
                Element icfTotalCalledChargeEle = usageElement.element("icfCallCharge");

                // The values are copied as they arrive. The minute suffix is added only to the
                // minute views, and "$" is put in front of the charge.
                iddUsageFromDate.setText(startDayEle.getStringValue());
                iddUsageCutOffDate.setText(cutOffDayEle.getStringValue());
                iddTotalCallMin.setText(totalCallMinEle.getStringValue()+minute);
                iddTotalFreeMin.setText(totalFreeMinEle.getStringValue());
                iddTotalCalledCharge.setText("$"+totalCalledChargeEle.getStringValue());
                iddTotalUsedFreeMin.setText(totalUsedFreeMinEle.getStringValue());
                iddUsedFreeMin.setText((totalUsedFreeMinEle.getStringValue())+minute);
                
                // The bar and its marker are drawn only when the first block's iddMP value is "N".
                // Otherwise those rows stay as the layout defines them.
                if("N".equals(iddMoreOffer.getStringValue())){               
                	// Percentage of free minutes used, with the fraction dropped. For example, 30
                	// used out of 120 free gives 0.25 × 100 = 25.
                	int iddProgress = (int)( new Float(totalUsedFreeMinEle.getStringValue())/new Float(totalFreeMinEle.getStringValue())*100);
                    iddTotalCallMinProgressBar.setProgress(iddProgress);
                    iddLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
                    ImageView indicator = new ImageView(UsageCheck.this);
                    indicator.setBackgroundResource(R.drawable.indicator);
                    // Places the marker at the progress point, 10 pixels further in. With a bar
                    // drawable right edge of 400 and progress 25, leftMargin is 400 × 25 / 100 +
                    // 10 = 110.
                    iddLayoutParam.leftMargin = iddTotalCallMinProgressBar.getProgressDrawable().getBounds().right*iddProgress/100+10;
                    indicator.setLayoutParams(iddLayoutParam);  
                    indicator1.addView(indicator);
                    linear6.setVisibility(View.VISIBLE);
                    indicator1.setVisibility(View.VISIBLE);
                    linear7.setVisibility(View.VISIBLE);
                    
                }

                // The second block is shown only when the reply's icf value is "Y". It swaps which
                // of the two note views is visible.
                if("Y".equals(icfEle.getStringValue())){

                   icfLine.setVisibility(View.VISIBLE);
                   usageTC.setVisibility(View.INVISIBLE);
                   // From here on the field refers to the second note view, and the first note
                   // view stays invisible.
                   usageTC = (TextView)findViewById(R.id.usagetc2);
                   usageTC.setVisibility(View.VISIBLE);
                   icfTotalCallMin.setText(icfCallMinEle.getStringValue()+minute);
                   icfTotalUsedFreeMin.setText(icfUsedFreeMinEle.getStringValue());
                   icfTotalCalledCharge.setText("$"+icfTotalCalledChargeEle.getStringValue());
                   icfUsedFreeMin.setText(icfUsedFreeMinEle.getStringValue()+minute);
                   icfTotalFreeMin.setText(icfFreeMinEle.getStringValue());
                   
                    // Same rule as the first block: the icfMP value "N" enables this block's
                    // progress bar and marker.
                    if("N".equals(icfMoreOffer.getStringValue())){                    	
                    	// Same percentage rule as above, using this block's used and free minutes.
                    	int icfProgress = (int)( new Float(icfUsedFreeMinEle.getStringValue())/new Float(icfFreeMinEle.getStringValue())*100);
                    	icfTotalCallMinProgressBar.setProgress(icfProgress); 
                    	icfLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    	ImageView indicator = new ImageView(UsageCheck.this);
                    	indicator.setBackgroundResource(R.drawable.indicator);
                    	// Same offset rule, measured against this block's progress drawable.
                    	icfLayoutParam.leftMargin = icfTotalCallMinProgressBar.getProgressDrawable().getBounds().right*icfProgress/100+10;
                    	indicator.setLayoutParams(icfLayoutParam);
                    	indicator2.addView(indicator);                  
                    	linear11.setVisibility(View.VISIBLE);
                    	indicator2.setVisibility(View.VISIBLE);
                    	linear12.setVisibility(View.VISIBLE);
                    }
                }
            } else if("idd-031".equals(resultCode)) {
            	// Shows the service's message. OK closes this screen and returns to MainMenu.
            	AlertDialog.Builder builder = new AlertDialog.Builder(UsageCheck.this);
                builder.setMessage(message).setCancelable(false).setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent intent = new Intent(UsageCheck.this, MainMenu.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UsageCheck.this.startActivity(intent);
                    }
                }).show();
            } else if("idd-099".equals(resultCode)) {
                // Handled the same way as the previous code: show the message, then go to
                // MainMenu.
                AlertDialog.Builder builder = new AlertDialog.Builder(UsageCheck.this);
                builder.setMessage(message).setCancelable(false).setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent intent = new Intent(UsageCheck.this, MainMenu.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UsageCheck.this.startActivity(intent);
                    }
                }).show();
            } else if("idd-011".equals(resultCode)) {
                // For this code the screen closes with no dialog and Login opens directly.
                finish();
                Login.startLogin(UsageCheck.this);
            }
        }
    }



}
