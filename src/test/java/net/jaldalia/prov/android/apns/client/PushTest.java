/*
 * Robolectric tests of the push client against the shared push server stub. They cover
 * registration and a delivered notification after start-up, and nothing stored or posted while the
 * server is down. They also cover the details screen's buttons and fallback layout, the settings
 * screen starting and stopping the service and changing the language, start on boot, and the
 * account an inquire reports. Each test resets ServiceManager, shortens the client's timers and
 * destroys any service it built.
 */
package net.jaldalia.prov.android.apns.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;
import net.jaldalia.prov.idd.ui.StartUpMenu;

/** Push registration and delivery, details, settings, boot, account. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private SharedPreferences push;
    /**
     * Set only by tests that build the service themselves, so that tearDown can destroy it and end
     * its work.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() throws Exception {
        // Must run first: it clears the ServiceManager singleton and points the app at the stub
        // servers before anything reads their addresses.
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        push = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The inquire and restart delays are cut down so that the service's repeating work happens
        // within waitFor's rounds.
        Constants.TIME_DELAY_INQUIRE_RELEASE = 50;
        Constants.TIME_PERIOD_INQUIRE_RELEASE = 100;
        Constants.TIME_DELAY_RESTART_RELEASE = 50;
        // the restart timer can't be cancelled: it runs once in a test, then not for an hour
        Constants.TIME_PERIOD_RESTART_RELEASE = 3600000;
        // English, so the settings screen's title and the details buttons match the English texts
        // asserted below.
        LocalLanguage.setLocalLanguage(LocalLanguage.LocalLanguageCode.en);
    }

    @After
    public void tearDown() {
        // The stub is shared by every test, so a test that leaves it down would break the tests
        // after it.
        TestSupport.apns.down = false;
        if (service != null) {
            service.destroy();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Whether the next service started, which this takes off the list, is of that class. */
    private boolean started(Class<?> serviceClass) {
        // Each call removes one entry, so two waits in a row need two separate starts.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent != null && serviceClass.getName().equals(intent.getComponent().getClassName());
    }

    private Map<String, String> lastInquire() {
        // The scan holds the stub's lock because its server thread appends requests. The newest
        // inquire from this device's username wins, which keeps other tests' requests out.
        synchronized (TestSupport.apns) {
            for (int i = TestSupport.apns.requests.size() - 1; i >= 0; i--) {
                Map<String, String> request = TestSupport.apns.requests.get(i);
                if ("inquire".equals(request.get("task")) && request.get("username").equals(push.getString(Constants.XMPP_USERNAME, ""))) {
                    return request;
                }
            }
        }
        return null;
    }

    @Test
    public void startUpRegistersAndAWaitingMessageBecomesANotification() {
        // The test relies on StartUpMenu registering and starting NotificationService once the
        // terms are accepted; otherwise both waits below fail with "timed out".
        TestSupport.settings().edit().putString("accept_terms_and_conditions", "Y").commit();
        Robolectric.buildActivity(StartUpMenu.class).setup();
        TestSupport.waitFor(() -> push.contains(Constants.XMPP_USERNAME) && push.contains(Constants.XMPP_PASSWORD));
        TestSupport.waitFor(() -> started(NotificationService.class));
        assertTrue(TestSupport.apns.isRegistered(push.getString(Constants.XMPP_USERNAME, "")));

        // The service is built by hand because Robolectric only records the start; its inquire
        // picks up the stub's waiting message.
        service = Robolectric.buildService(NotificationService.class).create();
        TestSupport.waitFor(() -> notifications().getActiveNotifications().length == 1);
        Notification notification = notifications().getActiveNotifications()[0].getNotification();
        // Each value traces back to Notifier: the icon and ticker come from
        // NotificationPreferences, sound is enabled in the fresh preferences, and the content
        // intent carries the pid and uri.
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals("IDD_0030", notification.tickerText.toString());
        assertEquals("IDD 0030 優惠", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        Intent details = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra(Constants.NOTIFICATION_PID));
        assertEquals("http://www.provider.example/idd0030/app_promotion/", details.getStringExtra(Constants.NOTIFICATION_URI));

        // no message left: a later inquire posts nothing
        int inquiries = TestSupport.apns.requests.size();
        // Waiting for two more requests rather than one makes sure at least one whole inquire ran
        // after the notification was posted.
        TestSupport.waitFor(() -> TestSupport.apns.requests.size() > inquiries + 1);
        assertEquals(1, notifications().getActiveNotifications().length);
    }

    @Test
    public void serverDownStoresAndPostsNothing() throws Exception {
        ServiceManager.getInstance(app).setAppName("IDD_0030");
        TestSupport.apns.down = true;
        // A failed registration must leave no username in the preferences.
        HttpUtil.register(app);
        assertFalse(push.contains(Constants.XMPP_USERNAME));

        TestSupport.apns.down = false;
        HttpUtil.register(app);
        // The device registers while the server is up, then the server goes down before the
        // service starts, so every inquire fails.
        TestSupport.apns.down = true;
        service = Robolectric.buildService(NotificationService.class).create();
        // Real time passes for the service's threads, then the main looper runs what they posted;
        // waitFor can't wait for something that must not happen.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    private static boolean hasText(View view, String text) {
        // Searches the view tree depth-first for a TextView whose text equals text exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void detailsShowTheMessageAndOpenItsUri() {
        // StartUpMenu hands the library its own details layout
        TestSupport.settings().edit().putString("accept_terms_and_conditions", "Y").commit();
        Robolectric.buildActivity(StartUpMenu.class).setup();
        // No pid extra is given, because the details screen is checked only on title, message and
        // uri.
        Intent intent = new Intent(app, NotificationDetailsActivity.class).putExtra(Constants.NOTIFICATION_TITLE, "Title")
                .putExtra(Constants.NOTIFICATION_MESSAGE, "Message").putExtra(Constants.NOTIFICATION_URI, "tel:0030");
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();
        assertEquals("Title", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) details.findViewById(R.id.message)).getText().toString());
        details.findViewById(R.id.apnsOKButton).performClick();
        // OK starts an activity with the uri as its data, then closes the screen.
        assertEquals("tel:0030", shadowOf(details).getNextStartedActivity().getDataString());
        assertTrue(details.isFinishing());

        // An ftp uri leaves OK hidden, so only Cancel can close the screen.
        intent.putExtra(Constants.NOTIFICATION_URI, "ftp://example");
        details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.apnsOKButton).getVisibility());
        details.findViewById(R.id.apnsCancelButton).performClick();
        assertTrue(details.isFinishing());

        // A stored layout id of 0 makes the screen build its own views. R.id.title is then absent,
        // yet the texts and Cancel appear, and OK still doesn't because the uri is still ftp.
        push.edit().putInt(Constants.CUSTOM_NOTIFICATION_DETAILS_LAYOUT_ID, 0).commit();
        details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();
        assertNull(details.findViewById(R.id.title));
        View root = details.getWindow().getDecorView();
        assertTrue(hasText(root, "Title") && hasText(root, "Message") && hasText(root, "Cancel") && !hasText(root, "OK"));
    }

    @Test
    public void settingsStartAndStopTheServiceAndChangeTheLanguage() {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertEquals("Notification Settings", settings.getTitle().toString());
        CheckBoxPreference enabled = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("SETTINGS_NOTIFICATION_ENABLED");
        Preference sound = settings.getPreferenceScreen().findPreference("SETTINGS_SOUND_ENABLED");

        // The listener returning true means the change is accepted. Calling it directly doesn't
        // change the checkbox, so setChecked follows, as a tap would do.
        assertTrue(enabled.getOnPreferenceChangeListener().onPreferenceChange(enabled, false));
        enabled.setChecked(false);
        // Disabling stops the service, stores false and greys out the dependent sound setting.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(push.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true));
        assertFalse(sound.isEnabled());
        assertEquals("Notifications Disabled", enabled.getTitle().toString());

        assertTrue(enabled.getOnPreferenceChangeListener().onPreferenceChange(enabled, true));
        enabled.setChecked(true);
        TestSupport.waitFor(() -> started(NotificationService.class));
        assertTrue(sound.isEnabled());

        Preference language = settings.getPreferenceScreen().findPreference("SETTINGS_LANGUAGE");
        int requests = TestSupport.apns.requests.size();
        // A language change must reach the server as a new register request that carries that
        // language.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "en"));
        assertEquals("en", new NotificationPreferences(app).getNotificationLanguage());
        TestSupport.waitFor(() -> {
            synchronized (TestSupport.apns) {
                // The newest request is read under the stub's lock, since the server thread may
                // add one at the same moment.
                Map<String, String> last = TestSupport.apns.requests.get(TestSupport.apns.requests.size() - 1);
                return TestSupport.apns.requests.size() > requests && "register".equals(last.get("task")) && "en".equals(last.get("language"));
            }
        });

        // The language is set before a new settings screen is built, and that screen then shows
        // the Chinese title.
        LocalLanguage.setLocalLanguage(LocalLanguage.LocalLanguageCode.zh);
        settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertEquals("通知設定", settings.getTitle().toString());
    }

    @Test
    public void bootStartsPushWhenEnabledWithAnAppName() throws Exception {
        // No app name is stored yet, so boot must start nothing. Sleeping and idling give any
        // background start a chance to be recorded before the check.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // With an app name and an icon stored, boot starts the service.
        push.edit().putString(Constants.APP_NAME, "IDD_0030").putInt(Constants.NOTIFICATION_ICON, R.drawable.icon).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor(() -> started(NotificationService.class));
        // the restart timer starts it again
        TestSupport.waitFor(() -> started(NotificationService.class));
    }

    @Test
    public void inquireCarriesTheLoggedInAccount() {
        ServiceManager.getInstance(app).setAppName("IDD_0030");
        HttpUtil.register(app);
        assertTrue(push.contains(Constants.XMPP_USERNAME));
        // After login, inquires must carry the account type and number.
        LocalAccount.loginAccount(LocalAccount.AccountType.pps, "12345678", app);
        service = Robolectric.buildService(NotificationService.class).create();
        // The service posts two notifications from the stub's messages before the last inquire is
        // checked.
        TestSupport.waitFor(() -> notifications().getActiveNotifications().length == 2);
        assertEquals("pps", lastInquire().get("accounttype"));
        assertEquals("12345678", lastInquire().get("account"));

        LocalAccount.logoutAccount(app);
        // After logout a later inquire drops both account fields; waiting on the newest inquire
        // avoids reading one sent before logout.
        TestSupport.waitFor(() -> lastInquire() != null && !lastInquire().containsKey("account"));
        assertFalse(lastInquire().containsKey("accounttype"));
        // the username and password go in the body, not the url
        synchronized (TestSupport.apns) {
            assertFalse(TestSupport.apns.uris.toString().contains("password"));
        }
    }
}
