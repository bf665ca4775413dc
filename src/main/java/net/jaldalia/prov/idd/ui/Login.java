/*
 * Runs a login screen that takes a PPS value and a password, sends them to the server as an XML
 * request, and acts on the coded XML reply. onCreate fills the fields from shared settings when
 * keep-signed-in is on and wires the buttons. The confirm handler puts the attempt into the fields
 * pps and desPassword and starts LoginTask, which later reads those same fields in onPostExecute.
 * On success those values are written back to settings, so the next onCreate can prefill them.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.StringReader;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.server.IddServiceController;
import net.jaldalia.prov.idd.util.IddButtonListener;
import net.jaldalia.prov.idd.util.NetworkConnectivity;
import net.jaldalia.prov.idd.util.PasswordEncryption;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Login extends Activity {
	
	private EditText userPassword;
	private SharedPreferences iddSettings;
	/**
	 * pps and desPassword hold the values of the most recent submitted attempt; the success branch
	 * of LoginTask stores these fields rather than rereading the inputs.
	 */
	private String pps;
	private String desPassword;
	private String language;
	/**
	 * Holds whatever was stored under account_password, which this code writes as the encrypted
	 * value; it stays null when nothing was prefilled, so any typed password is then encrypted.
	 */
	private String savedPassword;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = getApplicationContext();
		
		Button cancelButton = (Button) findViewById(R.id.cancelBtn);
		
		CheckBox keepSignInBox = (CheckBox) findViewById(R.id.keepSignIn);
		TextView forgotPwdMenu = (TextView) findViewById(R.id.forgotPwdMenu);
		Button homeButton = (Button) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new IddButtonListener(this));
		//set underline for the textview
		forgotPwdMenu.setText(Html.fromHtml("<u>"+getResources().getString(R.string.forgot_password)+"</u>"));
		
		
		IddApplication iddApplication =(IddApplication) getApplicationContext();
		iddSettings = iddApplication.getIddSettings();
		
		final EditText userPps = (EditText) findViewById(R.id.user_pps);
		userPps.setInputType(InputType.TYPE_CLASS_TEXT); 
		userPps.setHint(getResources().getString(R.string.login_hint));
		userPps.setHintTextColor(Color.GRAY);
		
		userPassword = (EditText) findViewById(R.id.user_password); 
		userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		userPassword.setHint(getResources().getString(R.string.login_hint));
		userPassword.setHintTextColor(Color.GRAY);
		
		String keepSignedIn = iddSettings.getString("account_keep_signed_in", "");
		String logoutFlag =  getIntent().getStringExtra("logout_app");
		// Prefill needs keep-signed-in "Y" and no logout_app "Y" extra; after a logout the box
		// stays checked but both fields start empty.
		if ("Y".equals(keepSignedIn)&&!"Y".equals(logoutFlag)) {
			pps = iddSettings.getString("account_pps", "");
			savedPassword = iddSettings.getString("account_password", "");
			userPps.setText(pps);
			userPassword.setText(savedPassword);
			keepSignInBox.setChecked(true);
		}else if (("Y".equals(keepSignedIn))) {
			keepSignInBox.setChecked(true);
		} else {
			keepSignInBox.setChecked(false);
		}
	
		keepSignInBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
						// The choice is committed as soon as the box changes, whether or not a
						// login later succeeds.
						SharedPreferences.Editor editor = iddSettings.edit();
						if (isChecked) {
							editor.putString("account_keep_signed_in","Y");
						}else {
							editor.putString("account_keep_signed_in","N");
						}
						editor.commit();
					}
		
		});
		
		forgotPwdMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent forgotPwdIntent = new Intent(Login.this, ForgotPassword.class);
				forgotPwdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(forgotPwdIntent);
			}
		});
		
		//Click cancel button turn to main page.
		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Closes this screen before opening MainMenu, so going back from MainMenu does not
				// return here.
				finish();
				Intent mainMenu = new Intent(Login.this, MainMenu.class);
				mainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainMenu);
	            
			}
		});
		
		Button confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Both fields must be non-empty; otherwise only the input-error dialog is shown
				// and no request is made.
				if(!(("").equals(userPps.getText().toString())||("").equals(userPassword.getText().toString()))){
					if(NetworkConnectivity.isNetWorkConnected(Login.this))
		            {
						pps = userPps.getText().toString();
						// A password equal to the prefilled value is already encrypted, so it is
						// sent as it is instead of being encrypted a second time.
						if(!(userPassword.getText().toString().equals(savedPassword))){
							PasswordEncryption passwordEncryption = new PasswordEncryption();
							desPassword = passwordEncryption.encrypt(userPassword.getText().toString()); 
						}else{
							desPassword = savedPassword;
						}
						// Falls back to "eng" when no language has been saved.
						language = iddSettings.getString("idd_language_setting", "eng");
						// Each variable attribute goes through escapeXml, so a PPS typed as a"b is
						// sent as a&quot;b and cannot close the attribute early; iddType is a
						// fixed literal.
						String requestXMLStr = "<idd><account pps=\""+escapeXml(pps)+"\" password=\""+escapeXml(desPassword)+"\" iddType=\""+"0030"+"\" language=\""+escapeXml(language)+"\">"
								+ "<action>LOGIN</action>"
								+ "</account></idd>"; 
						LoginTask loginTask = new LoginTask();
						// The request runs off the UI thread; the reply is handled in
						// LoginTask.onPostExecute on the UI thread.
						loginTask.execute(new String[]{requestXMLStr});
					}else{
						Toast resultMsg = Toast.makeText(Login.this, "NetWork Disconnect", Toast.LENGTH_LONG);
						resultMsg.setGravity(Gravity.CENTER, 0, 0);
						resultMsg.show();
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
					builder.setMessage(getResources().getString(R.string.login_input_error))
							   .setTitle(getResources().getString(R.string.login_input_error_title))
							   .setCancelable(false)
							   .setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								   
							       public void onClick(DialogInterface dialog, int id) {
							            dialog.cancel();
							       }
							  });
						builder.show();
				}			
			}
		});
	}
	
	// Escapes a value for use inside a double-quoted XML attribute
	static String escapeXml(String value) {
		// Null is handed back unchanged rather than escaped.
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands added by the later entities are not escaped again;
		// for example <a&b> becomes &lt;a&amp;b&gt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Lets another activity open this screen; CLEAR_TOP removes any activities above an existing
	 * Login instance in the task.
	 */
	public static void startLogin(Activity from)
    {
        Intent intent = new Intent(from, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		// Only the first back-key event is handled (repeat count 0): this screen finishes and
		// MainMenu opens. Any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onFinish();
			
			//jump to main menu
			Intent mainPage = new Intent(this,MainMenu.class);
			mainPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(mainPage, 0);
			
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// When the activity started for result comes back, this instance finishes and a new Login
		// is started with CLEAR_TOP.
		onFinish();
		Intent login = new Intent(this,Login.class);
		login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //Clear the previous page
		startActivity(login);
		
	}
	
	/**
	 * Calls the base finish directly, so the finish steps in this class all go through one method.
	 */
	protected void onFinish() {
		super.finish();
	}
	
	/**
	 * Sends one request string, params[0], and passes the raw reply stream to onPostExecute; a
	 * null stream stands for no reply.
	 */
	class LoginTask extends AsyncTask<String, Integer , InputStream> {
		
		@Override
		protected InputStream doInBackground(String...params){
			IddServiceController iddService = new IddServiceController();
			InputStream inputStream = iddService.submitRequestToIddServer(params[0]);
			return inputStream;
		}
		@Override
		protected void onPostExecute(InputStream is){
			// No reply, or a reply that fails to parse (see the catch below), shows the
			// network-error dialog.
			if(is==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
				builder.setMessage(getResources().getString(R.string.network_error_msg))
					   	.setTitle(getResources().getString(R.string.network_error_title))
					   	.setCancelable(false)
					   	.setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					   		public void onClick(DialogInterface dialog, int id) {
					   			dialog.cancel();
					   		}
				});
				builder.show();
			}else{
				SAXReader saxReader = new SAXReader();
				// never resolve external entities from the server response
				saxReader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						// An empty source makes every external entity resolve to no content.
						return new InputSource(new StringReader(""));
					}
				});
				Document document = null;
				try {
					document = saxReader.read(is);
					is.close();
				}catch(Exception e){
					e.printStackTrace();
					// a reply that can't be read is shown as no reply
					onPostExecute(null);
					return;
				}
				// The reply must have a result element with a code attribute and a message child,
				// because these are read without null checks.
				Element root = document.getRootElement();
				Element resultElement = root.element("result");
				String code = resultElement.attributeValue("code");
				Element mesg = resultElement.element("message");
				String message = mesg.getStringValue();
				SharedPreferences.Editor editor = iddSettings.edit();
				// On idd-010 the status becomes Y and the attempt's pps and encrypted password are
				// saved; onCreate later reads these two keys when it prefills.
				if("idd-010".equals(code)){
					editor.putString("account_login_status","Y");
					editor.putString("account_sim_card_no_changed","N");
					editor.putString("account_pps", pps);
					editor.putString("account_password", desPassword);
					editor.commit();
					Intent mainMenuIntent = new Intent(Login.this, MainMenu.class);
					mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainMenuIntent);
					// The screen closes after MainMenu is started, so it does not stay under
					// MainMenu.
					onFinish();
				}else if("idd-011".equals(code)||"idd-012".equals(code)
						   ||"idd-013".equals(code)||"idd-099".equals(code)){
					editor.putString("account_login_status", "N");
					editor.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
					builder.setMessage(message)
						   	.setTitle(getResources().getString(R.string.login_error))
						   	.setCancelable(false)
						   	.setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						   		public void onClick(DialogInterface dialog, int id) {
						   			dialog.cancel();
						   		}
					});
					builder.show();
				}
			}
		}
	}
}
