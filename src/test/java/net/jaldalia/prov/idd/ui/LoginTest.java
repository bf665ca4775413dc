/*
 * Exercises Login against the stub servers: a right pair, the error dialogs, logout from the main
 * menu and the forgot-password page. A successful login with keep-signed-in stores the status, the
 * pps and the encrypted password in settings, and a new Login fills its fields from them. Logout
 * clears the stored pps and password, and the status becomes N.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;
import net.jaldalia.prov.idd.util.PasswordEncryption;

/** Log in, log out, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /**
     * The checkbox is set before the click so the login reads it. A null pps leaves both fields
     * empty.
     */
    private static Login submit(String pps, String password, boolean keepSignedIn) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((CheckBox) login.findViewById(R.id.keepSignIn)).setChecked(keepSignedIn);
        if (pps != null) {
            ((EditText) login.findViewById(R.id.user_pps)).setText(pps);
            ((EditText) login.findViewById(R.id.user_password)).setText(password);
        }
        login.findViewById(R.id.confirm).performClick();
        return login;
    }

    /** Waits for a dialog with this title and returns its message. */
    private static String dialog(String title) {
        // Dialogs appear after background work. Matching on the title keeps an older dialog from
        // being taken for the awaited one.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rightPairLogsInAndKeepSignedInResendsTheStoredPassword() {
        Login login = submit("12345678", "pass1234", true);
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainMenu.class.getName(), TestSupport.nextScreen(login));
        assertEquals("Y", TestSupport.settings().getString("account_login_status", ""));
        assertEquals("12345678", TestSupport.settings().getString("account_pps", ""));
        String stored = TestSupport.settings().getString("account_password", "");
        // Settings hold the encrypted form of the password, never pass1234 itself.
        assertEquals(new PasswordEncryption().encrypt("pass1234"), stored);

        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("12345678", ((EditText) again.findViewById(R.id.user_pps)).getText().toString());
        // The field is filled with the stored encrypted text, and submitting it unchanged still
        // logs in.
        assertEquals(stored, ((EditText) again.findViewById(R.id.user_password)).getText().toString());
        again.findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals(MainMenu.class.getName(), TestSupport.nextScreen(again));
    }

    @Test
    public void errorsShowTheirDialogs() {
        Login empty = submit(null, null, false);
        // Empty fields bring the input error dialog.
        assertEquals(empty.getString(R.string.login_input_error), dialog(empty.getString(R.string.login_input_error_title)));

        Login wrong = submit("12345678", "wrong", false);
        // A wrong pair shows the server's message as the dialog text and sets the status to N.
        assertEquals("Incorrect account number or password", dialog(wrong.getString(R.string.login_error)));
        assertEquals("N", TestSupport.settings().getString("account_login_status", ""));

        String server = System.getProperty("idd.server");
        // Port 1 on the loopback address makes the connection fail. The original value is restored
        // in finally so later tests reach the stub server.
        System.setProperty("idd.server", "http://127.0.0.1:1/idd");
        try {
            Login down = submit("12345678", "pass1234", false);
            assertEquals(down.getString(R.string.network_error_msg), dialog(down.getString(R.string.network_error_title)));
        } finally {
            System.setProperty("idd.server", server);
        }

        // The network error dialog above has the same title, so it is cleared before waiting for
        // the next one.
        ShadowAlertDialog.reset();
        TestSupport.withTruncatedAnswers(() -> {
            Login cut = submit("12345678", "pass1234", false);
            assertEquals(cut.getString(R.string.network_error_msg), dialog(cut.getString(R.string.network_error_title)));
        });
    }

    @Test
    public void logoutClearsTheAccount() {
        TestSupport.loggedIn("12345678", "pass1234");
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.loginLinear)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(main::isFinishing);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("Y", login.getStringExtra("logout_app"));
        // The default "x" proves that the keys remain, holding empty strings rather than being
        // removed.
        assertEquals("", TestSupport.settings().getString("account_pps", "x"));
        assertEquals("", TestSupport.settings().getString("account_password", "x"));

        TestSupport.loggedIn("12345678", "pass1234");
        main = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Menu item 3 logs out the same way after the confirmation dialog.
        shadowOf(main).clickMenuItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(main::isFinishing);
        assertEquals("N", TestSupport.settings().getString("account_login_status", ""));
        assertEquals("", TestSupport.settings().getString("account_pps", "x"));
    }

    @Test
    public void forgotPasswordLoadsThePageOfTheLanguage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgotPwdMenu).performClick();
        ForgotPassword english = TestSupport.next(login, ForgotPassword.class);
        // English is the default language, so the English page loads. A new ForgotPassword built
        // after the setting becomes "chi" loads the TC page.
        assertTrue(shadowOf((WebView) english.findViewById(R.id.forgotPwdLink)).getLastLoadedUrl().endsWith("/EN/select_eng.html"));

        TestSupport.settings().edit().putString("idd_language_setting", "chi").commit();
        ForgotPassword chinese = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        assertTrue(shadowOf((WebView) chinese.findViewById(R.id.forgotPwdLink)).getLastLoadedUrl().endsWith("/TC/select.html"));
    }
}
