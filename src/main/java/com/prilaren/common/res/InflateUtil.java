/*
 * Gives a LayoutInflater bound to UtilsInitiator's application context, so code without an
 * activity at hand can inflate layouts; each call looks the inflater up again.
 */
package com.prilaren.common.res;

import android.view.LayoutInflater;

import com.prilaren.common.init.UtilsInitiator;

public class InflateUtil {

    public static final InflateUtil instance = new InflateUtil();

    private InflateUtil() {
    }

    /**
     * An inflater on the application context, so inflated views carry no activity theme.
     */
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(UtilsInitiator.instance.getApplicationContext());
    }
}
