/*
 * Robolectric tests of the UsageCheck screen and the usage store. The first test waits for the
 * account's usage to load, checks the IDD and ICF minutes, charges, progress bars and visible
 * sections, then follows the rate button to RateCheck. The second test covers answers without
 * usage, a server that gives no answer, answers cut short, and a logged-out user being sent to
 * Login. The last test writes a Usage through UsageCheckDao and reads the raw idd_usage columns
 * back.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;
import net.jaldalia.prov.idd.bean.Usage;
import net.jaldalia.prov.idd.dao.UsageCheckDao;
import net.jaldalia.prov.idd.database.IddDatabaseHelper;

/** Usage. */
@RunWith(RobolectricTestRunner.class)
public class UsageCheckTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    private static String text(UsageCheck usage, int id) {
        return ((TextView) usage.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountsUsage() {
        UsageCheck usage = TestSupport.open(UsageCheck.class, "12345678", "pass1234");
        // Only iddUsageFromDate is waited on, so the fields checked below must already be filled
        // when it gets text.
        TestSupport.waitFor(() -> text(usage, R.id.iddUsageFromDate).length() > 0);
        assertEquals("2026/11/30", text(usage, R.id.iddUsageCutOffDate));
        assertEquals("120min", text(usage, R.id.iddTotalCallMin));
        assertEquals("$35.50", text(usage, R.id.iddTotalCalledCharge));
        // The bars are checked by their progress values, 60 here and 40 for ICF, separately from
        // the minute texts.
        assertEquals(60, ((ProgressBar) usage.findViewById(R.id.iddTotalCallMinProgressBar)).getProgress());
        // linear6, icfLine and usagetc2 must all be visible for this account's usage, together
        // with the ICF figures.
        assertEquals(View.VISIBLE, usage.findViewById(R.id.linear6).getVisibility());
        assertEquals(View.VISIBLE, usage.findViewById(R.id.icfLine).getVisibility());
        assertEquals("30min", text(usage, R.id.icfTotalCallMin));
        assertEquals(40, ((ProgressBar) usage.findViewById(R.id.icfTotalCallMinProgressBar)).getProgress());
        assertEquals(View.VISIBLE, usage.findViewById(R.id.usagetc2).getVisibility());

        usage.findViewById(R.id.rateButton).performClick();
        assertEquals(RateCheck.class.getName(), TestSupport.nextScreen(usage));
    }

    @Test
    public void answersOtherThanUsage() {
        // "No usage record" is also the English message IddServerStub sends for CHECK_USAGE when
        // the account has no usage element.
        TestSupport.assertOtherAnswers(UsageCheck.class, "No usage record");

        TestSupport.withServerDown(() -> {
            TestSupport.open(UsageCheck.class, "12345678", "pass1234");
            assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.server_timeout), TestSupport.dialogMessage());
        });
        TestSupport.withTruncatedAnswers(() -> {
            TestSupport.open(UsageCheck.class, "12345678", "pass1234");
            assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.server_timeout), TestSupport.dialogMessage());
        });

        // commit() writes at once, so the logged-out status is in place before the activity below
        // reads it during setup.
        TestSupport.settings().edit().putString("account_login_status", "N").commit();
        // Built directly instead of through TestSupport.open, so this checks the status already
        // stored, which must lead straight to Login.
        UsageCheck loggedOut = Robolectric.buildActivity(UsageCheck.class).setup().get();
        assertEquals(Login.class.getName(), TestSupport.nextScreen(loggedOut));
    }

    @Test
    public void storedUsageKeepsItsStartAndCutOffDates() {
        Usage usage = new Usage();
        usage.setPps("12345678");
        usage.setStartDate("2026/11/01");
        usage.setCutOffDate("2026/11/30");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        new UsageCheckDao(app).insertUsage(usage);
        // Reads the stored columns straight from the database, bypassing the DAO, so a column left
        // unwritten or swapped would show up here.
        Cursor row = IddDatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT start_date, cutoff_date FROM idd_usage", null);
        // moveToFirst is false when insertUsage stored no row; only the first row is checked.
        assertTrue(row.moveToFirst());
        assertEquals("2026/11/01", row.getString(0));
        assertEquals("2026/11/30", row.getString(1));
        row.close();
    }
}
