/*
 * The start (not a stand-in and not a test): runs the app as Android's launcher does, StartUpMenu
 * with the manifest's IddApplication, under Robolectric, with the IDD server, the push server and
 * the contacts provider stand-ins running, and prints which screen shows.
 * Run it with: mvn -q process-test-classes exec:exec
 */
package net.jaldalia.prov.idd.stubs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import net.jaldalia.prov.idd.ui.StartUpMenu;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        IddServerStub idd = new IddServerStub();
        ApnsServerStub apns = new ApnsServerStub("/apns-messages.xml");
        System.setProperty("idd.server", idd.url());
        System.setProperty("apns.server", apns.url());
        System.out.println("IDD server stand-in: " + idd.url());
        System.out.println("Push server stand-in: " + apns.url());
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        idd.stop();
        apns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Registers the contacts stand-in with a few contacts, as the phone would have them. */
    public static void addContacts() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "robolectric-device");
        String[][] contacts = {{"Alice Wong", "Alice Wong", "91234567", "2"}, {"Bob Smith", "Bob Smith", "+44 20 7946 0000", "1"},
            {"陳大文", "CHEN DA WEN", "00300813 1234 5678", "3"}};
        for (String[] contact : contacts) {
            ContentValues values = new ContentValues();
            values.put("display_name", contact[0]);
            values.put("sort_key", contact[1]);
            Uri uri = resolver.insert(Uri.parse("content://com.android.contacts/contacts"), values);
            ContentValues phone = new ContentValues();
            phone.put("contact_id", Long.parseLong(uri.getLastPathSegment()));
            phone.put("data1", contact[2]);
            phone.put("data2", contact[3]);
            resolver.insert(Uri.parse("content://com.android.contacts/data/phones"), phone);
        }
    }

    @Test
    public void launch() {
        addContacts();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(StartUpMenu.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
