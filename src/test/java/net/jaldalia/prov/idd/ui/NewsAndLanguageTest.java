/*
 * Covers the news screen and the language setting. News loads the promotion page and its close
 * control returns to the main menu. Choosing a language in UserSetting stores it, sets
 * LocalLanguage for the push library and changes the labels of screens built afterwards, and
 * StartUpMenu applies a stored language at launch.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jaldalia.prov.android.apns.client.LocalLanguage;
import net.jaldalia.prov.android.apns.client.NotificationSettingsActivity;
import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;

/** News and language. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndLanguageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void newsLoadsThePromotionPageAndClosesToTheMainMenu() {
        MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
        main.findViewById(R.id.mainNewsButton).performClick();
        News news = TestSupport.next(main, News.class);
        // The whole loaded url is compared, not just its end.
        assertEquals("http://www.provider.example/idd0030/app_promotion/",
                shadowOf((WebView) news.findViewById(R.id.iddNewsLink)).getLastLoadedUrl());
        ViewGroup frame = news.findViewById(R.id.frame);
        ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0).performClick();
        assertTrue(news.isFinishing());
        assertEquals(MainMenu.class.getName(), TestSupport.nextScreen(news));
    }

    @Test
    public void choosingChineseSwitchesTheAppAndThePushLibrary() {
        UserSetting setting = Robolectric.buildActivity(UserSetting.class).setup().get();
        ListPreference language = (ListPreference) setting.getPreferenceScreen().findPreference("idd_language_setting");
        // The listener is called directly and returns true. The stored value checked next comes
        // from the listener itself, since the preference never saves it here.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "chi"));
        assertEquals("chi", TestSupport.settings().getString("idd_language_setting", ""));
        assertEquals(LocalLanguage.LocalLanguageCode.zh, LocalLanguage.getLocalLanguage());
        // A MainMenu built after the change shows the Chinese label.
        assertEquals("用量", ((Button) Robolectric.buildActivity(MainMenu.class).setup().get()
                .findViewById(R.id.mainUsageButton)).getText().toString());

        // Preference 2 opens the push library's settings. Its Chinese title shows that the library
        // follows the language.
        Preference push = setting.getPreferenceScreen().getPreference(2);
        push.getOnPreferenceClickListener().onPreferenceClick(push);
        NotificationSettingsActivity pushSettings = TestSupport.next(setting, NotificationSettingsActivity.class);
        assertEquals("通知設定", pushSettings.getTitle().toString());

        // Switching back uses a fresh UserSetting, and English labels return on the next MainMenu.
        setting = Robolectric.buildActivity(UserSetting.class).setup().get();
        language = (ListPreference) setting.getPreferenceScreen().findPreference("idd_language_setting");
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "eng"));
        assertEquals("eng", TestSupport.settings().getString("idd_language_setting", ""));
        assertEquals(LocalLanguage.LocalLanguageCode.en, LocalLanguage.getLocalLanguage());
        assertEquals("Usage", ((Button) Robolectric.buildActivity(MainMenu.class).setup().get()
                .findViewById(R.id.mainUsageButton)).getText().toString());
    }

    @Test
    public void startUpAppliesTheStoredLanguage() {
        // With terms accepted and "chi" stored, start-up sets the resource locale to zh and the
        // push library to zh.
        TestSupport.settings().edit().putString("accept_terms_and_conditions", "Y").putString("idd_language_setting", "chi").commit();
        StartUpMenu start = Robolectric.buildActivity(StartUpMenu.class).setup().get();
        assertEquals("zh", start.getResources().getConfiguration().locale.getLanguage());
        assertEquals(LocalLanguage.LocalLanguageCode.zh, LocalLanguage.getLocalLanguage());
    }
}
