/*
 * Stores and reads usage summaries in the idd_usage table through the shared IddDatabaseHelper.
 * insertUsage writes ten columns taken from a Usage. getUsage rebuilds one Usage for a pps, and
 * deleteAllUsage empties the table.
 */
package net.jaldalia.prov.idd.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.jaldalia.prov.idd.bean.Usage;
import net.jaldalia.prov.idd.database.IddDatabaseHelper;

public class UsageCheckDao {

    private static final String TAG = "idd0030";

    //Table Name
    public static final String IDD_USAGE = "idd_usage";

    //Column Name
    public static final String USAGE_ID = "usage_id";
    public static final String PPS = "pps";
    public static final String START_DATE = "start_date";
    public static final String CUTOFF_DATE = "cutoff_date";
    public static final String TOTAL_CALL_MIN = "total_call_min";
    public static final String TOTAL_FREE_MIN = "total_free_min";
    public static final String TOTAL_USED_FREE_MIN = "total_used_free_min";
    public static final String ICF_SERVICE = "icf_service";
    public static final String ICF_CALL_MIN = "icf_call_min";
    public static final String ICF_FREE_MIN = "icf_free_min";
    public static final String ICF_USED_FREE_MIN = "icf_used_free_min";

    private Context mContext;
    /**
     * Static and overwritten by each constructor, so all instances share the latest helper.
     */
    private static IddDatabaseHelper helper = null;

    public UsageCheckDao(Context context) {
        this.mContext = context;
        this.helper = IddDatabaseHelper.getInstance(mContext);
    }


    /**
     * The ten column names and the ten values below must stay in matching order. usage_id is left
     * out, so its value comes from the table definition. Each call appends a row even if one
     * already exists for the pps.
     */
    public void insertUsage(Usage usage) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "INSERT INTO " + IDD_USAGE
                + "(" + PPS
                + "," + START_DATE
                + "," + CUTOFF_DATE
                + "," + TOTAL_CALL_MIN
                + "," + TOTAL_FREE_MIN
                + "," + TOTAL_USED_FREE_MIN
                + "," + ICF_SERVICE
                + "," + ICF_CALL_MIN
                + "," + ICF_FREE_MIN
                + "," + ICF_USED_FREE_MIN
                + ") VALUES "
                + "(?,?,?,?,?,?,?,?,?,?)";

        db.execSQL(sql, new Object[]{
                usage.getPps(),
                usage.getStartDate(),
                usage.getCutOffDate(),
                usage.getTotalCallMin(),
                usage.getTotalFreeMin(),
                usage.getTotalUsedFreeMin(),
                usage.getIcfService(),
                usage.getIcfCallMin(),
                usage.getIcfFreeMin(),
                usage.getIcfUsedFreeMin()});
        Log.d(TAG, "insert sql: " + sql);
    }

    /**
     * All matching rows are copied into the same Usage, so with several rows for a pps the last
     * one in cursor order wins. start_date and usage_id are not read back. Returns null when no
     * row matches.
     */
    public Usage getUsage(String pps) {
        Usage usage = new Usage();
        String args[] = {pps};
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT * FROM " + IDD_USAGE + " WHERE " + PPS + " = ? ";

        Cursor usageResult = db.rawQuery(sql, args);

        if (usageResult.getCount() != 0) {
            if (usageResult.moveToFirst()) {
                do {
                    usage.setPps(usageResult.getString(usageResult.getColumnIndex(PPS)));
                    usage.setCutOffDate(usageResult.getString(usageResult.getColumnIndex(CUTOFF_DATE)));
                    usage.setTotalCallMin(usageResult.getString(usageResult.getColumnIndex(TOTAL_CALL_MIN)));
                    usage.setTotalFreeMin(usageResult.getString(usageResult.getColumnIndex(TOTAL_FREE_MIN)));
                    usage.setTotalUsedFreeMin(usageResult.getString(usageResult.getColumnIndex(TOTAL_USED_FREE_MIN)));
                    usage.setIcfService(usageResult.getString(usageResult.getColumnIndex(ICF_SERVICE)));
                    usage.setIcfCallMin(usageResult.getString(usageResult.getColumnIndex(ICF_CALL_MIN)));
                    usage.setIcfFreeMin(usageResult.getString(usageResult.getColumnIndex(ICF_FREE_MIN)));
                    usage.setIcfUsedFreeMin(usageResult.getString(usageResult.getColumnIndex(ICF_USED_FREE_MIN)));
                } while (usageResult.moveToNext());
            }
        } else {
            Log.i(TAG, "no rate data found");
            usage = null;
        }

        usageResult.close();
        Log.d(TAG, "select sql: " + sql);
        return usage;
    }

    /**
     * Removes every row in idd_usage; pPps does not narrow the delete.
     */
    public void deleteAllUsage(String pPps) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM " + IDD_USAGE;
        db.execSQL(sql);
        Log.d(TAG, "delete sql: " + sql);
    }

}
