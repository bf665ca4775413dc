/*
 * Checks the main menu's navigation and exit. Without a stored login, each account button leads to
 * Login, while the address book and news open directly. Options items open about, settings and
 * Login, and back asks before exiting, which sets the login status to N.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;

/** The main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void buttonsReachTheirScreensAndAccountScreensNeedALogin() {
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Usage, rates, statements and about all need a login, so each click goes to Login here.
        int[] needLogin = {R.id.mainUsageButton, R.id.mainRateButton, R.id.mainCustomerStatementButton, R.id.mainAboutButton};
        for (int button : needLogin) {
            main.findViewById(button).performClick();
            assertEquals(Login.class.getName(), TestSupport.nextScreen(main));
        }
        // The address book and news need no login.
        main.findViewById(R.id.mainAddressBookButton).performClick();
        assertEquals(AddressBook.class.getName(), TestSupport.nextScreen(main));
        main.findViewById(R.id.mainNewsButton).performClick();
        assertEquals(News.class.getName(), TestSupport.nextScreen(main));
        // a window type that Android 4.0 and later refuse to change once the window is added
        assertNotEquals(WindowManager.LayoutParams.TYPE_KEYGUARD, main.getWindow().getAttributes().type);

        TestSupport.loggedIn("12345678", "pass1234");
        // A fresh MainMenu is built after the login is stored, and usage then opens directly.
        main = Robolectric.buildActivity(MainMenu.class).setup().get();
        main.findViewById(R.id.mainUsageButton).performClick();
        assertEquals(UsageCheck.class.getName(), TestSupport.nextScreen(main));
    }

    @Test
    public void optionsMenuAndBack() {
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(main).clickMenuItem(4);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.copyright), ((TextView) shadowOf(about).getView()).getText().toString());

        shadowOf(main).clickMenuItem(5);
        assertEquals(UserSetting.class.getName(), TestSupport.nextScreen(main));
        shadowOf(main).clickMenuItem(6);
        assertEquals(Login.class.getName(), TestSupport.nextScreen(main));

        // Back is consumed, returning true, and shows the exit dialog instead of closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_idd_0030), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(main::isFinishing);
        // Confirming the exit finishes the screen and sets the login status to N.
        assertEquals("N", TestSupport.settings().getString("account_login_status", ""));
    }
}
