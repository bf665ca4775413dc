/*
 * Reads and writes the idd_rate table through the shared IddDatabaseHelper. It inserts rows from a
 * Rate, looks up one Rate by pps, country and number, clears the table, and builds spinner-style
 * lists. Each list starts with a prompt entry at index 0, so real entries begin at index 1.
 * Queries use bound ? arguments for caller values, and every cursor is closed before the method
 * returns.
 */
package net.jaldalia.prov.idd.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.jaldalia.prov.idd.bean.Rate;
import net.jaldalia.prov.idd.database.IddDatabaseHelper;

public class RateCheckDao {

    /**
     * Same log tag as the other two DAOs, so their output can be filtered together.
     */
    private static final String TAG = "idd0030";

    //Table Name
    public static final String IDD_RATE = "idd_rate";

    //Column Name
    public static final String RATE_ID = "rate_id";
    public static final String PPS = "pps";
    public static final String IDD_NUM = "idd_num";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_NAME_CHI = "country_name_chi";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String LANDLINE_PEAK = "landline_peak";
    public static final String LANDLINE_OFFPEAK = "landline_offpeak";
    public static final String MOBILE_PEAK = "mobile_peak";
    public static final String MOBILEOFF_PEAK = "mobileoff_peak";
    public static final String OVER_PRICE = "over_price";
    public static final String CALL_TO_TYPE = "call_to_type";

    private Context mContext;
    /**
     * Static, so every instance of this class shares one field, which each constructor overwrites
     * with IddDatabaseHelper.getInstance.
     */
    private static IddDatabaseHelper helper = null;

    public RateCheckDao(Context context) {
        this.mContext = context;
        this.helper = IddDatabaseHelper.getInstance(mContext);
    }


    /**
     * Column names and placeholders must stay in the same order as the getters below; rate_id and
     * call_to_type are not listed, so their values come from the table definition.
     */
    public void insertRate(Rate rate) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "INSERT INTO " + IDD_RATE
                + "(" + PPS
                + "," + IDD_NUM
                + "," + COUNTRY_CODE
                + "," + COUNTRY_NAME
                + "," + COUNTRY_NAME_CHI
                + "," + START_DATE
                + "," + END_DATE
                + "," + LANDLINE_PEAK
                + "," + LANDLINE_OFFPEAK
                + "," + MOBILE_PEAK
                + "," + MOBILEOFF_PEAK
                + "," + OVER_PRICE
                + ") VALUES "
                + "(?,?,?,?,?,?,?,?,?,?,?,?)";

        db.execSQL(sql, new Object[]{
                rate.getPps(),
                rate.getIddNum(),
                rate.getCountryCode(),
                rate.getCountryName(),
                rate.getCountryNameChi(),
                rate.getStartDate(),
                rate.getEndDate(),
                rate.getLandlinePeak(),
                rate.getLandlineOffPeak(),
                rate.getMobilePeak(),
                rate.getMobileOffPeak(),
                rate.getOverPrice()});
    }

    /**
     * Matches on pps, country code, IDD number and a name equal to either the English or the
     * Chinese name column; pCallToType is not used in the query. The loop writes into one Rate, so
     * with several matching rows the last one in cursor order wins. A null pCountryNameChi throws
     * at trim().
     */
    public Rate getRate(String pps, String pCountryCode, String pCallToType, String pIddNum, String pCountryNameChi) {
        Rate rate = new Rate();
        String comparedCountryName = pCountryNameChi.trim();
        // The trimmed name is bound twice because the WHERE clause compares it against both name
        // columns, in this order.
        String args[] = {pps, pCountryCode, pIddNum, comparedCountryName, comparedCountryName};
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT * FROM " + IDD_RATE + " WHERE " + PPS + " = ? AND " + COUNTRY_CODE + " = ? AND " + IDD_NUM + " = ? AND (" + COUNTRY_NAME + "= ? OR " + COUNTRY_NAME_CHI + " = ? )" ;
        Cursor rateResult = db.rawQuery(sql, args);


        if (rateResult.getCount() != 0) {
            if (rateResult.moveToFirst()) {
                do {
                    rate.setIddNum(rateResult.getString(rateResult.getColumnIndex(IDD_NUM)));
                    rate.setStartDate(rateResult.getString(rateResult.getColumnIndex(START_DATE)));
                    rate.setEndDate(rateResult.getString(rateResult.getColumnIndex(END_DATE)));
                    rate.setLandlinePeak(rateResult.getString(rateResult.getColumnIndex(LANDLINE_PEAK)));
                    rate.setLandlineOffPeak(rateResult.getString(rateResult.getColumnIndex(LANDLINE_OFFPEAK)));
                    rate.setMobilePeak(rateResult.getString(rateResult.getColumnIndex(MOBILE_PEAK)));
                    rate.setMobileOffPeak(rateResult.getString(rateResult.getColumnIndex(MOBILEOFF_PEAK)));
                    rate.setOverPrice(rateResult.getString(rateResult.getColumnIndex(OVER_PRICE)));
                    // A null Chinese name becomes "", so the returned Rate never carries null
                    // here.
                    String cName = rateResult.getString(rateResult.getColumnIndex(COUNTRY_NAME_CHI)) == null ? "" : rateResult.getString(rateResult.getColumnIndex(COUNTRY_NAME_CHI));
                    rate.setCountryNameChi(cName);
                } while (rateResult.moveToNext());
            }
        } else {
            Log.i(TAG, "no rate data found");
            // Callers get null rather than an empty Rate when nothing matches, and must check for
            // it.
            rate = null;
        }

        rateResult.close();

        Log.d(TAG, "select sql: " + sql);
        return rate;
    }

    public void deleteAllRates() {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM " + IDD_RATE;
        db.execSQL(sql);
        Log.d(TAG, "delete sql: " + sql);
    }

    /**
     * Builds "code name" strings in rate_id order after the "Please Select" prompt, skipping exact
     * duplicates through a linear contains check. A null name becomes "", so rows (44,A), (44,A),
     * (1,null) give ["Please Select", "44 A", "1 "].
     */
    public List<String> getRatingCountriesEng() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Upper-case column names still resolve, because SQLite identifiers are case-insensitive.
        String sql = "SELECT COUNTRY_CODE, COUNTRY_NAME FROM " + IDD_RATE + " ORDER BY RATE_ID ASC";
        List<String> countryNameList = new ArrayList<String>();
        countryNameList.add("Please Select");

        Cursor rateResult = db.rawQuery(sql, null);
        if(rateResult.getCount() != 0) {
            if (rateResult.moveToFirst()) {
                do {
                    String name = rateResult.getString(rateResult.getColumnIndex(COUNTRY_NAME)) == null ? "" : rateResult.getString(rateResult.getColumnIndex(COUNTRY_NAME));
                    try {
                        if(!countryNameList.contains(rateResult.getString(rateResult.getColumnIndex(COUNTRY_CODE)) + " " + name)) {
                            countryNameList.add(rateResult.getString(rateResult.getColumnIndex(COUNTRY_CODE)) + " " + name );
                        }
                    } catch (Exception e) {
                        // A failing row is logged and skipped, and the loop continues with the
                        // next row.
                        e.printStackTrace();
                    }
                } while (rateResult.moveToNext());
            }
        }else{
            Log.i(TAG, "no rate data found");
        }
        rateResult.close();
        return countryNameList;
    }

    /**
     * Chinese counterpart of getRatingCountriesEng with a Chinese prompt at index 0. Here a null
     * name is not replaced, so string concatenation yields "code null". Exceptions are swallowed
     * without logging.
     */
    public List<String> getRatingCountriesChi() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT COUNTRY_CODE, COUNTRY_NAME_CHI FROM " + IDD_RATE + " ORDER BY RATE_ID ASC";
        List<String> countryNameList = new ArrayList<String>();
        countryNameList.add("請選擇");

        Cursor rateResult = db.rawQuery(sql, null);

        if (rateResult.getCount() != 0) {
            if (rateResult.moveToFirst()) {
                do {
                    try {
                        if(!countryNameList.contains(rateResult.getString(rateResult.getColumnIndex(COUNTRY_CODE)) + " " + rateResult.getString(rateResult.getColumnIndex(COUNTRY_NAME_CHI)))) {
                            countryNameList.add(rateResult.getString(rateResult.getColumnIndex(COUNTRY_CODE)) + " " + rateResult.getString(rateResult.getColumnIndex(COUNTRY_NAME_CHI)));
                        }
                    } catch (Exception e) {
                    }
                } while (rateResult.moveToNext());
            }
        } else {
            Log.i(TAG, "no rate data found");
        }
        rateResult.close();
        return countryNameList;
    }

    /**
     * Only the exact value "eng" selects the English prompt; any other language, null included,
     * gets the Chinese one. DISTINCT removes repeated numbers, and with no ORDER BY their order is
     * whatever SQLite returns.
     */
    public List<String> getRatingIddNum(String pPps, String language) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT DISTINCT " + IDD_NUM + " FROM " + IDD_RATE + " WHERE " + PPS + "=?";
        List<String> iddNumList = new ArrayList<String>();
        if ("eng".equals(language)) {
            iddNumList.add("Please Select");
        } else {
            iddNumList.add("請選擇");
        }

        // String.valueOf turns a null pPps into the text "null", which is then bound and matched
        // like any other value.
        Cursor iddResult = db.rawQuery(sql, new String[]{String.valueOf(pPps)});

        Log.d(TAG, "getRatingIddNum sql: " + sql);

        if (iddResult.getCount() != 0) {
            if (iddResult.moveToFirst()) {
                do {
                    iddNumList.add(iddResult.getString(iddResult.getColumnIndex(IDD_NUM)));
                } while (iddResult.moveToNext());
            }
        } else {
            Log.i(TAG, "no idd num found");
        }
        iddResult.close();

        return iddNumList;
    }
}
