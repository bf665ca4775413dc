/*
 * Robolectric tests of the RateCheck screen, run against the servers started before each test. The
 * first test waits for the country list to load, then uses pick to set the three spinners and
 * checks the validity dates, peak and off-peak rates and terms text that each choice shows. The
 * second test covers answers that carry no rates, a server that gives no answer, and answers cut
 * short. Each of these must end in the expected message or the server_timeout dialog.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;
import net.jaldalia.prov.idd.dao.RateCheckDao;

/** Rates. */
@RunWith(RobolectricTestRunner.class)
public class RateCheckTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view throws
     * ClassCastException rather than returning text.
     */
    private static String text(RateCheck rate, int id) {
        return ((TextView) rate.findViewById(id)).getText().toString();
    }

    /**
     * Arguments are spinner positions, and position 0 of the country list is "Please Select" (see
     * the list asserted below), so country 1 is "44 United Kingdom". The three selections are made
     * in this order, and all of them happen before the looper runs.
     */
    private static void pick(RateCheck rate, int country, int callType, int number) {
        ((Spinner) rate.findViewById(R.id.selectedCountry)).setSelection(country);
        ((Spinner) rate.findViewById(R.id.selectedCallType)).setSelection(callType);
        ((Spinner) rate.findViewById(R.id.callFromNumber)).setSelection(number);
        // Runs the work the selections queued on the main looper, so the rate views are filled
        // before the caller asserts on them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksShowTheRateOfTheCountryTypeAndNumber() {
        RateCheck rate = TestSupport.open(RateCheck.class, "12345678", "pass1234");
        Spinner countries = rate.findViewById(R.id.selectedCountry);
        // The first entry is the "Please Select" placeholder, so a count above 1 means the
        // server's countries have arrived.
        TestSupport.waitFor(() -> countries.getCount() > 1);
        // The English names have been saved where RateCheckDao reads them, placeholder first and
        // in the order 44, 81, 1.
        assertEquals(Arrays.asList("Please Select", "44 United Kingdom", "81 Japan", "1 USA"),
                new RateCheckDao(rate).getRatingCountriesEng());
        // Three entries, so positions 1 and 2 used by the picks below are both valid.
        assertEquals(3, ((Spinner) rate.findViewById(R.id.callFromNumber)).getCount());

        // United Kingdom with type 1 and number 1: validToDate is hidden while its label still
        // reads valid_till, and the terms line is the UK landline text with a leading "*".
        pick(rate, 1, 1, 1);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rateLine6).getVisibility());
        assertEquals("2026/01/01", text(rate, R.id.validFromDate));
        assertEquals(View.INVISIBLE, rate.findViewById(R.id.validToDate).getVisibility());
        assertEquals(rate.getString(R.string.valid_till), text(rate, R.id.validToText));
        assertEquals("$0.50/min", text(rate, R.id.peakRate));
        assertEquals("$0.40/min", text(rate, R.id.offPeakRate));
        assertEquals("*" + rate.getString(R.string.uk_landline_terms), text(rate, R.id.ratetc));

        // Japan with type 2 shows an end date, 2027/06/30, and the Japan mobile terms with no "*".
        pick(rate, 2, 2, 1);
        assertEquals("2027/06/30", text(rate, R.id.validToDate));
        assertEquals("$0.90/min", text(rate, R.id.peakRate));
        assertEquals(rate.getString(R.string.jp_mobile_terms), text(rate, R.id.ratetc));

        // USA with number position 2 shows 61239999 as the calling number, and the terms fall back
        // to the general rate_tc text.
        pick(rate, 3, 2, 2);
        assertEquals("61239999", text(rate, R.id.callFromIddNo));
        assertEquals(rate.getString(R.string.rate_tc), text(rate, R.id.ratetc));
    }

    @Test
    public void answersOtherThanRates() {
        // "No rate found" is also the English message IddServerStub sends for CHECK_RATE when the
        // account has no tel. The "" default means a missing account_login_status key fails the
        // "N" check.
        TestSupport.assertOtherAnswers(RateCheck.class, "No rate found");
        assertEquals("N", TestSupport.settings().getString("account_login_status", ""));

        TestSupport.withServerDown(() -> {
            TestSupport.open(RateCheck.class, "12345678", "pass1234");
            // reduce keeps the last ProgressDialog shown, and get() throws if none was shown, so
            // the test also requires that a progress dialog appeared before the timeout.
            Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_timeout), TestSupport.dialogMessage());
            assertFalse(progress.isShowing());
        });
        // An answer cut short must give the same server_timeout message as a server that gives no
        // answer at all.
        TestSupport.withTruncatedAnswers(() -> {
            TestSupport.open(RateCheck.class, "12345678", "pass1234");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_timeout), TestSupport.dialogMessage());
        });
    }
}
