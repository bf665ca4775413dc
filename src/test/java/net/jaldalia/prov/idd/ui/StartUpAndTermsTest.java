/*
 * Robolectric tests of the first launch and the terms screen. Accepting the terms on the screen
 * that StartUpMenu opens stores the acceptance, sends the install-shortcut broadcast and finishes
 * the terms screen. The next StartUpMenu then stores the language, moves to MainMenu once the
 * clock has advanced and starts NotificationService. Declining kills the process. Terms opened
 * from the main menu hide both buttons, and they stay hidden after the app is left and reopened.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import net.jaldalia.prov.android.apns.client.NotificationService;
import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;

/** First launch and terms. */
@RunWith(RobolectricTestRunner.class)
public class StartUpAndTermsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void acceptingTheTermsLeadsToTheMainMenu() {
        // setup() drives the activity through create, start and resume, so the code that opens the
        // terms has already run.
        StartUpMenu start = Robolectric.buildActivity(StartUpMenu.class).setup().get();
        TermsAndConditions terms = TestSupport.next(start, TermsAndConditions.class);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.acceptButton).getVisibility());

        terms.findViewById(R.id.acceptButton).performClick();
        assertEquals("Y", TestSupport.settings().getString("accept_terms_and_conditions", ""));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so other broadcasts sent earlier don't matter; an
        // empty list would throw instead of failing the assertion.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(terms.isFinishing());

        StartUpMenu again = TestSupport.next(terms, StartUpMenu.class);
        assertEquals("eng", TestSupport.settings().getString("idd_language_setting", ""));
        // The move to MainMenu is delayed: nothing has started before the clock moves, and it has
        // started after one second of main-looper time, so the delay is above zero and at most one
        // second.
        assertNull(TestSupport.nextScreen(again));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainMenu.class.getName(), TestSupport.nextScreen(again));
        // peekNextStartedService reads the next started service without removing it, so the
        // condition can be checked again until NotificationService shows up.
        TestSupport.waitFor(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return service != null && NotificationService.class.getName().equals(service.getComponent().getClassName());
        });
    }

    @Test
    public void decliningEndsTheProcess() {
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        terms.findViewById(R.id.declineButton).performClick();
        // ShadowProcess only records the kill of this pid, so the test JVM keeps running and can
        // assert on it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void termsFromTheMainMenuAreReadOnly() {
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        main.findViewById(R.id.viewTermCondition).performClick();
        // getNextStartedActivity removes the intent MainMenu sent, and building from it gives the
        // terms screen the same extras that mark it as opened from the menu.
        ActivityController<TermsAndConditions> controller = Robolectric.buildActivity(TermsAndConditions.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TermsAndConditions terms = controller.get();
        assertEquals(View.INVISIBLE, terms.findViewById(R.id.acceptButton).getVisibility());
        assertEquals(View.INVISIBLE, terms.findViewById(R.id.declineButton).getVisibility());

        // leaving the app and coming back reopens them read-only
        controller.pause().stop().restart();
        // After the restart, the TermsAndConditions that TestSupport.next yields must still hide
        // the accept button.
        TermsAndConditions back = TestSupport.next(terms, TermsAndConditions.class);
        assertEquals(View.INVISIBLE, back.findViewById(R.id.acceptButton).getVisibility());
    }
}
