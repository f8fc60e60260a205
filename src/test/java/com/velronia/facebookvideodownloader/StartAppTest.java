/*
 * Starts MainActivity under Robolectric as the manifest launches it, checks the application,
 * language and first screen it comes up with, then draws the whole window into a bitmap and writes
 * it out as a PNG. Native graphics mode is what makes the draw produce real pixels rather than an
 * empty image.
 */
package com.velronia.facebookvideodownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prilaren.common.init.UtilsInitiator;
import com.velronia.facebookvideodownloader.facebook.FacebookBrowserFragment;
import com.velronia.facebookvideodownloader.util.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1, and the README's start command: the app starts in its host from the manifest and a picture
 * of its main screen is saved to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsOnTheBrowserTabAndSavesTheScreen() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // fragments and views exist before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        // UtilsInitiator must hold the very same application object, not merely another context.
        assertSame(activity.getApplication(), UtilsInitiator.instance.getApplicationContext());
        assertEquals("en", LanguageManager.getInstance().getLanguage());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof FacebookBrowserFragment);
        assertFalse(shown.isHidden());
        assertEquals("https://m.facebook.com/",
                shadowOf(((FacebookBrowserFragment) shown).getFacebookWebView()).getLastLoadedUrl());
        assertTrue(activity.getSlideMenu().isMainScreenShowing());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the window as laid out by setup(); a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
