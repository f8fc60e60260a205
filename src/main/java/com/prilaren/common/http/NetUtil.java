/*
 * Reports whether the device has a connected network, read from the connectivity service through
 * the application context that UtilsInitiator holds; the single instance keeps no state, so every
 * caller can share it.
 */
package com.prilaren.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilaren.common.init.UtilsInitiator;

public class NetUtil {

    public static final NetUtil instance = new NetUtil();

    private NetUtil() {
    }

    /**
     * True only when there is an active network and it is connected. Needs the
     * ACCESS_NETWORK_STATE permission.
     */
    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {
        Context context = UtilsInitiator.instance.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService returns null for a service it does not provide, and that case counts as
        // offline rather than throwing.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
