/*
 * Keeps an optional custom login account, a type plus an account string, in the shared preferences
 * under ACCOUNT_TYPE and ACCOUNT. loginAccount writes both keys, and logoutAccount sets both to
 * "". getCustomAccount builds a CustomAccount from the stored strings, or returns null when they
 * fail the emptiness check. HttpUtil.getActionUrl adds the account to a request when it is given
 * one.
 */
package net.jaldalia.prov.android.apns.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于 pps 登陆的 account
 */
public class LocalAccount {
	
	private static final String TAG = LogUtil.makeLogTag(LocalAccount.class);
	
	/** 当前用户账号属于什么类型 none / pps */
	public static enum AccountType {
		none, pps
	}
	
	public static class CustomAccount {
		private AccountType accountType; // 账户类型
		private String account;
		
		public AccountType getAccountType() {
			return accountType;
		}
		
		public void setAccountType(AccountType accountType) {
			this.accountType = accountType;
		} 
		
		public String getAccount() {
			return account;
		}
		
		public void setAccount(String account) {
			this.account = account;
		}
	}
	
	/**
	 * 用户登陆 帐号
	 * 
	 * @param accountType 账号类型
	 * @param account 账号 
	 */
	public static void loginAccount(AccountType accountType, String account, Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		// Stored by enum name so convertAccountType can map it back.
		edit.putString(Constants.ACCOUNT_TYPE, accountType.toString());
		edit.putString(Constants.ACCOUNT, account);
		edit.commit();
	}
	
	/**
	 * 获取自定义的登陆帐号, 若无登陆则null
	 * 
	 * @param context
	 * @return 自定义的登陆帐号, 若无登陆则null
	 */
	public static CustomAccount getCustomAccount(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String accountTypeStr = sharedPrefs.getString(Constants.ACCOUNT_TYPE, "");
		String accountStr = sharedPrefs.getString(Constants.ACCOUNT, "");
		
		CustomAccount account = null;
		// An account is built only when both stored strings pass StringUtil.isEmpty as non-empty;
		// otherwise the result is null.
		if (!StringUtil.isEmpty(accountTypeStr) && !StringUtil.isEmpty(accountStr)) {
			CustomAccount ac = new CustomAccount();
			ac.setAccount(accountStr);
			ac.setAccountType(convertAccountType(accountTypeStr));
			
			account = ac;
		}
		return account;
	}
	
	/**
	 * 用户登出帐号
	 */
	public static void logoutAccount(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		// The keys are set to "" rather than removed.
		edit.putString(Constants.ACCOUNT_TYPE, "");
		edit.putString(Constants.ACCOUNT, "");
		edit.commit();
	}
	
	// 转换用户类型 
	private static AccountType convertAccountType(String accountTypeStr) {
		// Any text other than exactly "pps" maps to none, including "none", unknown values and
		// "PPS", because equals is case-sensitive.
		AccountType accountType = AccountType.none;
		if (!StringUtil.isEmpty(accountTypeStr)) {
			if (accountTypeStr.equals(AccountType.pps.toString())) {
				accountType = AccountType.pps;
			}
		}
        return accountType;
	}
}
