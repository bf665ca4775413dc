/*
 * Drives the account info screen against the stub servers. Without a login the about button sends
 * the user to Login. With an account, the screen lists the registered numbers one per line, saves
 * them through RegIDDCheckDao and links to the registration page. An account without numbers shows
 * the no_reg_idd text and saves nothing.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;
import net.jaldalia.prov.idd.dao.RegIDDCheckDao;

/** Account info and IDD registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @Before
    public void setUp() throws Exception {
        // Every screen here asks the servers for data, so they must be running before any activity
        // is built.
        TestSupport.startServers();
    }

    /**
     * The text view stays empty until the server answer arrives, which is why each check first
     * waits for a non-empty value.
     */
    private static String numbers(AccountInfo account) {
        return ((TextView) account.findViewById(R.id.accountRegNumText)).getText().toString();
    }

    @Test
    public void showsAndKeepsTheRegisteredNumbers() {
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        main.findViewById(R.id.mainAboutButton).performClick();
        assertEquals(Login.class.getName(), TestSupport.nextScreen(main));

        AccountInfo account = TestSupport.open(AccountInfo.class, "12345678", "pass1234");
        assertEquals("12345678", ((TextView) account.findViewById(R.id.accountPPS)).getText().toString());
        TestSupport.waitFor(() -> numbers(account).length() > 0);
        assertEquals("61234567\n61239999", numbers(account));
        // Both numbers are also kept locally for the pps after the screen loads them.
        assertEquals(2, new RegIDDCheckDao(account).getRegIdds("12345678").size());

        // A second load, with the saved rows already in place, still shows exactly the two
        // numbers, neither doubled nor lost.
        AccountInfo again = TestSupport.open(AccountInfo.class, "12345678", "pass1234");
        TestSupport.waitFor(() -> numbers(again).length() > 0);
        assertEquals("61234567\n61239999", numbers(again));

        again.findViewById(R.id.aboutButton).performClick();
        assertEquals(AccountInfo.class.getName(), TestSupport.nextScreen(again));
        again.findViewById(R.id.registerIDDNum).performClick();
        IDDRegistration registration = TestSupport.next(again, IDDRegistration.class);
        assertNotNull(shadowOf((WebView) registration.findViewById(R.id.iddRegLink)).getLastLoadedUrl());

        AccountInfo none = TestSupport.open(AccountInfo.class, "87654321", "secret99");
        TestSupport.waitFor(() -> numbers(none).length() > 0);
        assertEquals(none.getString(R.string.no_reg_idd), numbers(none));
        // When no number is saved, getRegIdds gives null rather than an empty list.
        assertNull(new RegIDDCheckDao(none).getRegIdds("87654321"));
    }

    @Test
    public void answersOtherThanNumbers() {
        // Null is passed as the expected text, where the statement test passes a server message.
        TestSupport.assertOtherAnswers(AccountInfo.class, null);
    }
}
