/*
 * Shows the account screen for a signed-in user, then asks the server for the account's registered
 * numbers on a background task. The request carries the pps and the stored password from the
 * settings. The answer's result code decides what happens next: new numbers are merged into
 * reg_idd and shown, a "none" text appears, a server message sends the user back to MainMenu, or
 * the login is cleared and Login opens. Without stored credentials the screen closes at once and
 * opens Login.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.bean.RegIDD;
import net.jaldalia.prov.idd.dao.RegIDDCheckDao;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.server.IddServiceController;
import net.jaldalia.prov.idd.util.IddButtonListener;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The account screen: the pps and its registered IDD numbers, which the server's ACCOUNT_INFO
 * answer adds to reg_idd.
 */
public class AccountInfo extends Activity {

	/**
	 * These fields are shared between onCreate and the task: onCreate sets the settings, dialog,
	 * DAO and text view before the task starts, and the task reads them when it finishes.
	 */
	private SharedPreferences iddSettings;
	private ProgressDialog progressDialog;
	private RegIDDCheckDao regIDDCheckDao;
	private TextView accountRegNumText;
	private String pps;
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		iddSettings = ((IddApplication) getApplicationContext()).getIddSettings();
		String userLogonStatus = iddSettings.getString("account_login_status", "N");
		String keepSignedIn = iddSettings.getString("account_keep_signed_in", "");
		pps = iddSettings.getString("account_pps", "");
		String desPassword = iddSettings.getString("account_password", "");

		// The screen opens when the user is logged in or chose to stay signed in, and only when
		// both a pps and a stored password exist. Status "N" with keep-signed-in "Y" still opens
		// it, while an empty pps never does.
		if ((!"N".equals(userLogonStatus) || "Y".equals(keepSignedIn))
				&& (!"".equals(pps)) && (!"".equals(desPassword))) {
			setContentView(R.layout.about);
			int[] commonButtons = {R.id.usageButton, R.id.rateButton, R.id.addressBookButton,
					R.id.customerStatementButton, R.id.aboutButton, R.id.homeButton};
			for (int buttonId : commonButtons) {
				findViewById(buttonId).setOnClickListener(new IddButtonListener(this));
			}
			((TextView) findViewById(R.id.accountPPS)).setText(pps);
			accountRegNumText = (TextView) findViewById(R.id.accountRegNumText);
			findViewById(R.id.registerIDDNum).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(AccountInfo.this, IDDRegistration.class));
				}
			});
			regIDDCheckDao = new RegIDDCheckDao(getApplicationContext());
			progressDialog = new ProgressDialog(this);

			String language = iddSettings.getString("idd_language_setting", "eng");
			// Each value goes through Login.escapeXml so that a quote in it can't end the
			// attribute early. The password sent is the stored value, which TestSupport.loggedIn
			// writes as the PasswordEncryption result.
			String requestXmlStr = "<idd><account pps=\"" + Login.escapeXml(pps) + "\" password=\"" + Login.escapeXml(desPassword)
					+ "\" iddType=\"0030\" language=\"" + Login.escapeXml(language) + "\">"
					+ "<action>ACCOUNT_INFO</action></account></idd>";
			new AccountInfoTask().execute(requestXmlStr);
		} else {
			finish();
			Login.startLogin(this);
		}
	}

	/**
	 * The numbers reg_idd holds for the pps, one a line, or no_reg_idd when it holds none.
	 */
	private void showRegisteredNumbers() {
		List<RegIDD> regIddList = regIDDCheckDao.getRegIdds(pps);
		// A null list is taken as no numbers held for this pps.
		if (regIddList == null) {
			accountRegNumText.setText(R.string.no_reg_idd);
			return;
		}
		StringBuilder numbers = new StringBuilder();
		for (RegIDD regIdd : regIddList) {
			if (numbers.length() > 0) {
				numbers.append("\n");
			}
			numbers.append(regIdd.getRegIddNum());
		}
		accountRegNumText.setText(numbers);
	}

	/**
	 * The dialog can't be cancelled, so OK is the only way out. CLEAR_TOP brings back the MainMenu
	 * already in the stack and drops the screens above it.
	 */
	private void showMessageAndReturn(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountInfo.this);
		builder.setMessage(text).setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
						Intent intent = new Intent(AccountInfo.this, MainMenu.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * The request runs off the main thread, while onPreExecute and onPostExecute run on the main
	 * thread, where views can be touched.
	 */
	class AccountInfoTask extends AsyncTask<String, Integer, InputStream> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getResources().getString(R.string.loading_message));
			progressDialog.show();
		}

		@Override
		protected InputStream doInBackground(String... params) {
			return new IddServiceController().submitRequestToIddServer(params[0]);
		}

		@Override
		protected void onPostExecute(InputStream responseStream) {
			// The spinner is dismissed first, so every outcome, including a failed read, leaves
			// none on screen.
			progressDialog.dismiss();
			Document document = null;
			try {
				if (responseStream != null) {
					// A missing or unparseable body, such as an answer cut off halfway, leaves
					// document null and ends in the server_timeout message.
					document = new SAXReader().read(responseStream);
					responseStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (document == null) {
				showMessageAndReturn(getResources().getString(R.string.server_timeout));
				return;
			}
			Element rootElement = document.getRootElement();
			Element resultElement = rootElement.element("result");
			String resultCode = resultElement.attributeValue("code");
			message = resultElement.element("message").getStringValue();

			if ("idd-020".equals(resultCode)) {
				// Numbers already held for this pps are collected first. A tel that is already
				// held, or repeated in the same answer, is inserted only once, and held numbers
				// missing from the answer stay. Example: held 111 and answer 111, 222, 222 adds
				// one 222 row.
				List<String> heldNumbers = new ArrayList<String>();
				List<RegIDD> heldList = regIDDCheckDao.getRegIdds(pps);
				if (heldList != null) {
					for (RegIDD regIdd : heldList) {
						heldNumbers.add(regIdd.getRegIddNum());
					}
				}
				List<Element> telElements = rootElement.element("tels").elements("tel");
				for (Element telElement : telElements) {
					String telNo = telElement.getStringValue();
					if (!heldNumbers.contains(telNo)) {
						RegIDD regIdd = new RegIDD();
						regIdd.setPps(pps);
						regIdd.setRegIddNum(telNo);
						regIDDCheckDao.insertRegIdd(regIdd);
						heldNumbers.add(telNo);
					}
				}
				// The list is reread from reg_idd, so it shows the held numbers together with the
				// newly added ones.
				showRegisteredNumbers();
			} else if ("idd-021".equals(resultCode)) {
				accountRegNumText.setText(R.string.no_reg_idd);
			} else if ("idd-099".equals(resultCode)) {
				showMessageAndReturn(message);
			} else if ("idd-011".equals(resultCode)) {
				// commit writes the status before Login starts and reads the settings.
				SharedPreferences.Editor editor = iddSettings.edit();
				editor.putString("account_login_status", "N");
				editor.commit();
				finish();
				Login.startLogin(AccountInfo.this);
			}
		}
	}
}
