package com.prilaren.common.res;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.prilaren.common.init.UtilsInitiator;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Switches the app's locale at run time. Call it on the main thread.
 */
public class LocaleUtil {

    public static final LocaleUtil instance = new LocaleUtil();

    /**
     * Activities that are created and not yet destroyed; weak keys so none is kept alive here.
     */
    private final Map<Activity, Boolean> openActivities = new WeakHashMap<>();

    private Locale currentLocale;

    private boolean callbacksRegistered;

    private LocaleUtil() {
    }

    /**
     * Sets locale as the default and on the resources of the application context and of every
     * open activity, so strings read afterwards come from that locale's values-* folder. Since
     * Android 7 an activity's resources are not always updated with the application's, so
     * activities are tracked from the first call on, and each new one gets the locale as it is
     * created.
     */
    public void switchLocale(Locale locale) {
        currentLocale = locale;
        Locale.setDefault(locale);
        Context context = UtilsInitiator.instance.getApplicationContext();
        registerCallbacks(context);
        applyLocale(context.getResources(), locale);
        for (Activity activity : openActivities.keySet()) {
            applyLocale(activity.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void registerCallbacks(Context context) {
        if (callbacksRegistered || !(context instanceof Application)) {
            return;
        }
        callbacksRegistered = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                openActivities.put(activity, Boolean.TRUE);
                // Runs inside super.onCreate, before the activity sets its content view. The
                // application's resources are set again too, since a system configuration change
                // resets them.
                if (currentLocale != null) {
                    Locale.setDefault(currentLocale);
                    applyLocale(activity.getApplicationContext().getResources(), currentLocale);
                    applyLocale(activity.getResources(), currentLocale);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                openActivities.remove(activity);
            }
        });
    }
}
