/*
 * Creates the SQLite file idd0030.db at version 1 with three tables, idd_rate, reg_idd and
 * idd_usage, whose columns are all TEXT apart from the autoincrement keys. One helper is kept for
 * the application context; getInstance always builds it on that context and never on the context
 * passed in.
 */
package net.jaldalia.prov.idd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: idd_rate, reg_idd and idd_usage, with the columns their DAOs name.
 */
public class IddDatabaseHelper extends SQLiteOpenHelper {

	private static IddDatabaseHelper instance;
	private final Context context;

	private IddDatabaseHelper(Context context) {
		super(context, "idd0030.db", null, 1);
		this.context = context;
	}

	public static synchronized IddDatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A helper is rebuilt whenever a different application context arrives, so it never keeps
		// the context of an earlier Application.
		if (instance == null || instance.context != appContext) {
			instance = new IddDatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE idd_rate (rate_id INTEGER PRIMARY KEY AUTOINCREMENT, pps TEXT, idd_num TEXT,"
				+ " country_code TEXT, country_name TEXT, country_name_chi TEXT, start_date TEXT, end_date TEXT,"
				+ " landline_peak TEXT, landline_offpeak TEXT, mobile_peak TEXT, mobileoff_peak TEXT,"
				+ " over_price TEXT, call_to_type TEXT)");
		// reg_idd has no key, so the table itself doesn't stop duplicate rows; AccountInfo checks
		// held numbers before inserting.
		db.execSQL("CREATE TABLE reg_idd (pps TEXT, idd_num TEXT)");
		db.execSQL("CREATE TABLE idd_usage (usage_id INTEGER PRIMARY KEY AUTOINCREMENT, pps TEXT, start_date TEXT, cutoff_date TEXT,"
				+ " total_call_min TEXT, total_free_min TEXT, total_used_free_min TEXT, icf_service TEXT,"
				+ " icf_call_min TEXT, icf_free_min TEXT, icf_used_free_min TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
