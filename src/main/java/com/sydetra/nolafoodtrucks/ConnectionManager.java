/*
 * Answers whether a network is up, and tells the user with a long toast when one is needed;
 * callers check isConnected first and call showConnectionRequired when it returns false.
 */
package com.sydetra.nolafoodtrucks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device has a network, and tells the user when it has none.
 */
public class ConnectionManager {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so the null check must come
        // before isConnected.
        return network != null && network.isConnected();
    }

    public static void showConnectionRequired(Context context) {
        Toast.makeText(context, R.string.connection_required, Toast.LENGTH_LONG).show();
    }
}
