/*
 * Initializes the app's shared singletons once per process with the application context, in a
 * fixed order: UtilsInitiator in online mode, analytics, language, the download database, the
 * video download manager, and then ads.
 */
package com.velronia.facebookvideodownloader;

import android.app.Application;

import com.prilaren.common.init.UtilsInitiator;
import com.velronia.facebookvideodownloader.ad.AdController;
import com.velronia.facebookvideodownloader.download.manager.DownloadDbManager;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.util.GAManager;
import com.velronia.facebookvideodownloader.util.LanguageManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    private void init() {
        // Passing true makes UtilsInitiator call RogueKiller.touch and untouch before it stores
        // the context.
        UtilsInitiator.instance.init(getApplicationContext(), true);
        GAManager.instance.init(getApplicationContext());
        LanguageManager.getInstance().init(getApplicationContext());
        DownloadDbManager.getInstance().init(getApplicationContext());
        VideoDownloadManager.getInstance().init(getApplicationContext());
        AdController.getInstance().init(getApplicationContext());
    }
}
