/*
 * Registers the device with the push server over HTTP. register gathers the AppInfo values, the
 * XMPP credentials and the stored language. getActionUrl and addParamsToUrl encode these into a
 * query URL, and newPost splits that URL back into a form-encoded POST. On first run the
 * credentials are fresh random UUIDs; after that they are the stored ones. They are written to the
 * preferences only after the server replies with result "success", so a failed first attempt tries
 * again with new UUIDs next time.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/* package */class HttpUtil {

	private static final String TAG = LogUtil.makeLogTag(HttpUtil.class);
	
	/**
	 * Read once when the class loads; setting the "apns.server" property after that has no effect.
	 */
	public static final String ANDROID_APNS_SERVER_ADDR = System.getProperty("apns.server", "https://apns.example/androidapns/apns.do");
	
	/**
	 * In milliseconds; register passes it as the connect timeout of the HTTP client.
	 */
	public static final Integer CONNECTION_TIMEOUT = 5000;
	
	/** 返回结果 成功 */
	public static final String APNS_RESULT_SUCCESS = "success";
	/** 返回结果 失败 */
	public static final String APNS_RESULT_FAIL = "fail";
	/** 返回结果 拿不到数据 */
	public static final String APNS_RESULT_NO_MESSAGE = "noMessage";
	/** 返回结果 参数错误 */
	public static final String APNS_RESULT_PARAM_ERROR = "paramError";
	
	// URL 参数拼接 
	public static String addParamsToUrl(String url, List<NameValuePair> params) {
		StringBuffer buff = new StringBuffer(url);
		for(NameValuePair pair : params) {
			try {
				// Every Java platform must support UTF-8, so the empty catch is not expected to
				// run.
				buff.append("&" + URLEncoder.encode(pair.getName(), "utf-8") + "=" + URLEncoder.encode(pair.getValue(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return buff.toString().replaceFirst("&", "?");
	}
	
	/**
	 * The parameter order is fixed: task, username, password, appid, appname, appversion,
	 * deviceuid, deviceversion, language. The accounttype and account pairs are added only for a
	 * non-null customAccount. register passes null, so its request carries no account.
	 */
	public static String getActionUrl(AppInfo appInfo, String task, String userName, String password, String language, final LocalAccount.CustomAccount customAccount) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		NameValuePair task_param = new BasicNameValuePair("task", task);
		NameValuePair userName_param = new BasicNameValuePair("username", userName);
		NameValuePair password_param = new BasicNameValuePair("password", password);
		NameValuePair appId_param = new BasicNameValuePair("appid", appInfo.getAppId());
		NameValuePair appName_param = new BasicNameValuePair("appname", appInfo.getAppName());
		NameValuePair appVersion_param = new BasicNameValuePair("appversion", appInfo.getAppVersion());
		NameValuePair deviceUid_param = new BasicNameValuePair("deviceuid", appInfo.getDeviceUid());
		NameValuePair deviceVersion_param = new BasicNameValuePair("deviceversion", appInfo.getDeviceVersion());
		NameValuePair language_param = new BasicNameValuePair("language", language);
		
		params.add(task_param);
		params.add(userName_param);
		params.add(password_param);
		params.add(appId_param);
		params.add(appName_param);
		params.add(appVersion_param);
		params.add(deviceUid_param);
		params.add(deviceVersion_param);
		params.add(language_param);
		
		if (customAccount != null) {
			// Sent as the enum name, "none" or "pps".
			NameValuePair accountType_param = new BasicNameValuePair("accounttype", customAccount.getAccountType().toString());
			NameValuePair account_param = new BasicNameValuePair("account", customAccount.getAccount());
			params.add(accountType_param);
			params.add(account_param);
		}
		
		String url = addParamsToUrl(ANDROID_APNS_SERVER_ADDR, params);
		return url;
	}
	
	// A POST of the action url's query as a form, so that the username and password stay out of the url
	public static HttpPost newPost(String url) {
		int query = url.indexOf('?');
		HttpPost httpPost = new HttpPost(url.substring(0, query));
		ByteArrayEntity form = new ByteArrayEntity(url.substring(query + 1).getBytes());
		form.setContentType("application/x-www-form-urlencoded");
		httpPost.setEntity(form);
		return httpPost;
	}
	
	// 注册
	public static void register(final Context context) {
		LogUtil.d(TAG, "register()...");
		// Without a network nothing is sent or stored, and the caller gets no sign of this because
		// the method returns nothing.
		if (NetUtil.checkNet(context)) {
			LogUtil.d(TAG, "network connected ...");
			NotificationPreferences notificationPreferences = new NotificationPreferences(context);
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

			boolean isRegistered = false;
			// Counts as registered when both keys exist, whatever their values.
			if (sharedPrefs.contains(Constants.XMPP_USERNAME) && sharedPrefs.contains(Constants.XMPP_PASSWORD)) {
				isRegistered = true;
			}

			String username;
			String password;
			if (!isRegistered) {
				// New credentials are made on every attempt until one succeeds and they are saved.
				username = AppUtil.newRandomUUID();
				password = AppUtil.newRandomUUID();
			} else {
				username = sharedPrefs.getString(Constants.XMPP_USERNAME, "");
				password = sharedPrefs.getString(Constants.XMPP_PASSWORD, "");
			}

			boolean isRegisterSuccess = false;
			AppInfo appInfo = new AppInfo(context);
			String url = getActionUrl(appInfo, "register", username, password, notificationPreferences.getNotificationLanguage(), null);
			
			// 只记录服务器地址，完整 url 中含有密码
			LogUtil.d(TAG, "url = " + ANDROID_APNS_SERVER_ADDR);
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = newPost(url);
			httpClient.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				LogUtil.d(TAG, "Response: " + response.getStatusLine());
				// 分析返回内容
				isRegisterSuccess = analyseRegisterResponseContent(response);
			} catch (Exception e) {
				LogUtil.e(TAG, "Execute: " + e.getMessage() + " Stacktrace: " + e.getStackTrace());
			} finally {
				// Runs whether or not execute threw, so the client's connections are always
				// released.
				httpClient.getConnectionManager().shutdown();
			}

			if (isRegisterSuccess) {
				LogUtil.i(TAG, "Account registered successfully");
				// Already registered devices rewrite the same credentials after each successful
				// call.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.XMPP_USERNAME, username);
				editor.putString(Constants.XMPP_PASSWORD, password);
				editor.commit();
			} else {
				LogUtil.e(TAG, "Account registered fail");
			}
		} else {
			LogUtil.d(TAG, "network not connected ...");
		}
	}
	
	// 分析注册返回内容
	private static boolean analyseRegisterResponseContent(HttpResponse response) throws ParseException, IOException, JSONException {
		boolean result = false;
		// 获得 string
		String responseContent = EntityUtils.toString(response.getEntity());
		LogUtil.d(TAG, "Response: " + responseContent);
		// 解析 数据
		if (responseContent.contains("\"result\":")) {
			JSONObject jObject = new JSONObject(responseContent);
			String tmp_result = jObject.getString("result");
			if(tmp_result.trim().equals(HttpUtil.APNS_RESULT_SUCCESS)){
				result = true;
			}
		}
		return result;
	}
}
