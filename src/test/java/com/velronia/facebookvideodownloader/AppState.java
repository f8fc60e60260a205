/*
 * Resets app singletons so each Robolectric test starts with empty listener and view lists.
 */
package com.velronia.facebookvideodownloader;

import com.velronia.facebookvideodownloader.download.adapter.DownloadingViewManager;
import com.velronia.facebookvideodownloader.util.LanguageManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test helper. The app's singletons live as long as the process, which under Robolectric spans
 * every test; this clears what one test's screens left in them, so each test starts as a new
 * process would.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * The listener map is read by reflection from the private field reloadLanguageListenerMap;
     * renaming that field makes this throw NoSuchFieldException, failing every test that calls
     * reset.
     */
    public static void reset() throws Exception {
        Field listeners = LanguageManager.class.getDeclaredField("reloadLanguageListenerMap");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(LanguageManager.getInstance())).clear();
        DownloadingViewManager.getInstance().getDownloadingViewList().clear();
    }
}
