/*
 * Reports the active network's type name, read through the deprecated
 * ConnectivityManager.getActiveNetworkInfo and wrapped in a ConnectionInfo, or null when there is
 * none.
 */
package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's active network connection. */
public final class NetworkInfoProvider {

    private NetworkInfoProvider() {
    }

    /** null: no connection */
    @SuppressWarnings("deprecation")
    public static ConnectionInfo get(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection, the same as no active network.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? null : new ConnectionInfo(info.getTypeName());
    }
}
