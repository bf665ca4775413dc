/*
 * Test helpers shared by every Robolectric test. They start one IDD stub and one push stub for the
 * whole run, point the app at them through system properties, and give each test a fixed device
 * id. Other helpers fake a login, drive the main looper until a condition holds, and read and
 * dismiss alert dialogs. They also follow the next started screen and switch the IDD stub to down
 * or to cut-off answers for a block of steps.
 */
package net.jaldalia.prov.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.jaldalia.prov.android.apns.client.ServiceManager;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.ui.Login;
import net.jaldalia.prov.idd.ui.MainMenu;
import net.jaldalia.prov.idd.stubs.ApnsServerStub;
import net.jaldalia.prov.idd.stubs.IddServerStub;
import net.jaldalia.prov.idd.util.PasswordEncryption;

/** The stand-in servers, shared by all tests, and the steps the tests repeat. */
public final class TestSupport {

    /**
     * The stubs are static and created once, so requests recorded by one test stay visible to
     * later ones. Tests therefore compare counts before and after instead of using absolute sizes.
     */
    public static IddServerStub idd;
    public static ApnsServerStub apns;

    /**
     * Starts the servers once, before the app first reads their addresses, and forgets the
     * push library's ServiceManager of the previous test's application, as a new process would.
     */
    public static synchronized void startServers() throws Exception {
        // Clearing the singleton field "instance" by reflection makes the next getInstance build a
        // ServiceManager on the current test's application.
        Field serviceManager = ServiceManager.class.getDeclaredField("instance");
        serviceManager.setAccessible(true);
        serviceManager.set(null, null);
        // Later calls reuse the running stubs, and only the first call sets the properties.
        if (idd == null) {
            idd = new IddServerStub();
            apns = new ApnsServerStub("/apns-messages.xml");
            System.setProperty("idd.server", idd.url());
            System.setProperty("apns.server", apns.url());
        }
        // A fixed ANDROID_ID makes AppUtil.getDeviceUid return the same value in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    public static SharedPreferences settings() {
        return ((IddApplication) RuntimeEnvironment.getApplication()).getIddSettings();
    }

    /** The state a successful login leaves, after a start in English. */
    public static void loggedIn(String pps, String password) {
        // The password is stored encrypted because AccountInfo sends the stored value unchanged.
        settings().edit().putString("idd_language_setting", "eng").putString("account_login_status", "Y").putString("account_pps", pps)
                .putString("account_password", new PasswordEncryption().encrypt(password)).commit();
    }

    /** Runs the main looper until done holds, for work that a background thread hands back. */
    public static void waitFor(BooleanSupplier done) {
        // counted, not timed: Robolectric's clock stands still while the looper idles
        boolean held = done.getAsBoolean();
        // At most 500 rounds of about 20 ms each, roughly ten seconds of real time, run before the
        // assertion fails.
        for (int i = 0; i < 500 && !held; i++) {
            // Idling runs what background threads posted to the main thread, such as an
            // AsyncTask's onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    /**
     * Waits for a new alert dialog with a message, not a progress dialog, returns the message and
     * presses its button.
     */
    public static String dialogMessage() {
        // A ProgressDialog is an AlertDialog too, so it is skipped, and requiring a message skips
        // dialogs that have none.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // AccountInfo's message dialogs put OK on the negative button, so pressing it runs their
        // return to MainMenu.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Resetting makes the next call wait for a dialog shown after this one instead of finding
        // this one again.
        ShadowAlertDialog.reset();
        return message;
    }

    /** Logs in as the account and opens the screen. */
    public static <T extends Activity> T open(Class<T> screen, String pps, String password) {
        loggedIn(pps, password);
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The server's other answers to a screen: for the account without data its message, then the
     * main menu (noDataMessage null where the screen shows no dialog); a server-side error's
     * message, then the main menu; a wrong password, Login.
     */
    public static void assertOtherAnswers(Class<? extends Activity> screen, String noDataMessage) {
        // Each pps and password pair names one answer the IDD stub gives, and the screen is opened
        // once for each.
        if (noDataMessage != null) {
            Activity none = open(screen, "87654321", "secret99");
            assertEquals(noDataMessage, dialogMessage());
            assertEquals(MainMenu.class.getName(), nextScreen(none));
        }
        Activity error = open(screen, "99999999", "broken00");
        assertEquals("System maintenance, please try later", dialogMessage());
        assertEquals(MainMenu.class.getName(), nextScreen(error));

        Activity wrong = open(screen, "12345678", "changed");
        // A wrong password shows no dialog, so the helper waits for the screen to finish before
        // checking for Login.
        waitFor(wrong::isFinishing);
        assertEquals(Login.class.getName(), nextScreen(wrong));
    }

    /** Runs the steps with the IDD server unreachable. */
    public static void withServerDown(Runnable steps) {
        String server = System.getProperty("idd.server");
        // The finally block restores the stub address even when the steps fail.
        System.setProperty("idd.server", "http://127.0.0.1:1/idd");
        try {
            steps.run();
        } finally {
            System.setProperty("idd.server", server);
        }
    }

    /** Runs the steps with the IDD server's answers cut off halfway. */
    public static void withTruncatedAnswers(Runnable steps) {
        // The flag is cleared in finally so that later tests get whole answers.
        idd.truncated = true;
        try {
            steps.run();
        } finally {
            idd.truncated = false;
        }
    }

    /** The screen that from started next, which must be of the expected class, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The intent is consumed, and the new activity is built from it so that its extras reach
        // the screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The class of the screen that from started next, or null. */
    public static String nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when from started nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
