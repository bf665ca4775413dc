/*
 * Stores and lists the IDD numbers registered for a pps in the reg_idd table, using the shared
 * IddDatabaseHelper. insertRegIdd adds one row per call, and getRegIdds returns all rows for a pps
 * as RegIDD objects.
 */
package net.jaldalia.prov.idd.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.jaldalia.prov.idd.bean.RegIDD;
import net.jaldalia.prov.idd.database.IddDatabaseHelper;

public class RegIDDCheckDao {

    private static final String TAG = "idd0030";

    //Table Name
    public static final String REG_IDD = "reg_idd";

    //Column Name
    public static final String PPS = "pps";
    public static final String IDD_NUM = "idd_num";

    private Context mContext;
    /**
     * Static and reassigned by every constructor, so all instances use the most recently fetched
     * helper.
     */
    private static IddDatabaseHelper helper = null;

    public RegIDDCheckDao(Context context) {
        this.mContext = context;
        this.helper = IddDatabaseHelper.getInstance(mContext);
    }


    /**
     * No duplicate check; calling twice with the same pair stores two rows.
     */
    public void insertRegIdd(RegIDD regIDD) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "INSERT INTO " + REG_IDD
                + "(" + PPS
                + "," + IDD_NUM
                + ") VALUES "
                + "(?,?)";

        db.execSQL(sql, new Object[]{regIDD.getPps(), regIDD.getRegIddNum()});
        Log.d(TAG, "insert sql: " + sql);
    }

    /**
     * Returns null, not an empty list, when the pps has no rows. Each RegIDD takes its pps from
     * the argument, not from the row, since the WHERE clause already makes them equal.
     */
    public List<RegIDD> getRegIdds(String pps) {
        List<RegIDD> regIddList;
        String args[] = {pps};
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT * FROM " + REG_IDD + " WHERE " + PPS + " = ? ";
        Cursor regIddResult = db.rawQuery(sql, args);
        regIddList = new ArrayList<RegIDD>();
        if (regIddResult.getCount() != 0) {
            if (regIddResult.moveToFirst()) {
                do {
                    RegIDD regIdd = new RegIDD();
                    regIdd.setPps(pps);
                    regIdd.setRegIddNum(regIddResult.getString(regIddResult.getColumnIndex(IDD_NUM)));
                    regIddList.add(regIdd);
                } while (regIddResult.moveToNext());
            }
        } else {
            Log.i(TAG, "no rate data found");
            regIddList = null;
        }

        regIddResult.close();
        Log.d(TAG, "select sql: " + sql);
        return regIddList;
    }
}
