package valdaria.android.metar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network, from ConnectivityManager's active network.
 */
public class NetworkStatus {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Null for a null context or when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null)
            return null;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
