/*
 * Checks how LanguageManager picks a language from the device locale on first start and keeps a
 * stored one later, and how a pick on the language screen is stored and relabels screens already
 * open. The tests change the JVM default locale, which outlives a single test, so setUp saves it
 * and tearDown puts it back. AppState.reset first removes language listeners left by earlier
 * tests' screens.
 */
package com.velronia.facebookvideodownloader;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.util.LanguageManager;
import com.velronia.facebookvideodownloader.util.ShareDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private Application app;
    private Locale deviceLocale;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        deviceLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    /**
     * Stores an empty language, sets the device locale, runs init and returns the language init
     * settled on.
     */
    private String firstStartLanguage(Locale device) {
        ShareDataManager.getInstance().setLanguage("");
        Locale.setDefault(device);
        LanguageManager.getInstance().init(app);
        return LanguageManager.getInstance().getLanguage();
    }

    /** J16: the first start picks the language from the device locale; later starts keep it. */
    @Test
    public void firstStartPicksTheLanguageFromTheDeviceLocale() {
        // Both TW and HK give zh-tw, the simplified Chinese locale gives zh, and US and FRANCE
        // fall back to en.
        assertEquals("zh-tw", firstStartLanguage(new Locale("zh", "TW")));
        assertEquals("zh-tw", firstStartLanguage(new Locale("zh", "HK")));
        assertEquals("zh", firstStartLanguage(Locale.SIMPLIFIED_CHINESE));
        assertEquals("en", firstStartLanguage(Locale.US));
        assertEquals("en", firstStartLanguage(Locale.FRANCE));

        // The FRANCE call above left en stored; init with a TW device locale then keeps en instead
        // of choosing zh-tw.
        Locale.setDefault(Locale.TAIWAN);
        LanguageManager.getInstance().init(app);
        assertEquals("en", LanguageManager.getInstance().getLanguage());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int checkVisibility(ListView list, int row) {
        // A new row view is built with a null convertView, so it shows the adapter's current state
        // for that row rather than a recycled view.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.language_selected).getVisibility();
    }

    /** J16: the language screen checks the current language; a pick relabels every open screen. */
    @Test
    public void aPickIsStoredAndRelabelsTheOpenScreens() {
        // MainActivity is created first so that the check below is on a screen that was already
        // showing when the language changed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.language_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, checkVisibility(list, 0));
        assertEquals(View.INVISIBLE, checkVisibility(list, 1));

        // Row 1 stores zh and moves the check mark from row 0 to row 1; the language screen's
        // title and MainActivity's labels then come from the zh resources.
        shadowOf(list).performItemClick(1);
        assertEquals("zh", ShareDataManager.getInstance().getLanguage());
        assertEquals(View.INVISIBLE, checkVisibility(list, 0));
        assertEquals(View.VISIBLE, checkVisibility(list, 1));
        assertEquals("语言", text(screen, R.id.title));
        assertEquals("浏览器", text(main, R.id.browser_text));
        assertEquals("语言", text(main, R.id.language_text));

        // Row 2 stores zh-tw, and both open screens switch to the zh-tw strings.
        shadowOf(list).performItemClick(2);
        assertEquals("zh-tw", ShareDataManager.getInstance().getLanguage());
        assertEquals("語言", text(screen, R.id.title));
        assertEquals("瀏覽器", text(main, R.id.browser_text));

        screen.findViewById(R.id.back).performClick();
        assertEquals(true, screen.isFinishing());

        // A screen opened after the pick also starts in zh-tw.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("瀏覽Facebook", text(help, R.id.help_title));
    }
}
