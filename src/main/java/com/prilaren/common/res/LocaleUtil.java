/*
 * Changes the language the app's resources resolve to by setting the JVM default locale and
 * rewriting the application resources' configuration; text already on screen is not redrawn here.
 */
package com.prilaren.common.res;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.prilaren.common.init.UtilsInitiator;

import java.util.Locale;

/**
 * Switches the app's locale at run time. Call it on the main thread.
 */
public class LocaleUtil {

    public static final LocaleUtil instance = new LocaleUtil();

    private LocaleUtil() {
    }

    /**
     * Sets locale as the default and on the application's resources, so strings read afterwards
     * come from that locale's values-* folder.
     */
    @SuppressWarnings("deprecation")
    public void switchLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = UtilsInitiator.instance.getApplicationContext().getResources();
        // A copy of the current configuration is edited, so font scale, orientation and the other
        // fields carry over unchanged into updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        // setLocale exists only from API level 17; older versions only have the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
