/*
 * Listens for system connectivity broadcasts and turns each one into a NetworkChangeNotifier
 * dispatch. Creating the monitor registers a receiver on the application context for
 * CONNECTIVITY_ACTION, and ensureInstance makes sure that happens once. On each broadcast the
 * receiver walks all current networks and builds a text summary of each one's type and connection
 * state. It then dispatches -1, so the notifier looks the network type up itself.
 */
package app.net.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.garvirex.epgamer.TheApp;

public class NetworkMonitor {
    public NetworkMonitor() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        final NetworkReceiver receiver = new NetworkReceiver();
        // Registered without a handler, so onReceive runs on the main thread; constructing a
        // second monitor registers a second receiver.
        TheApp.appContext.registerReceiver(receiver, filter);
    }

    public final String tag = NetworkMonitor.class.getSimpleName();


    public static synchronized void ensureInstance() {
        if (instance != null) return;
        instance = new NetworkMonitor();
    }

    public static NetworkMonitor instance;

    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connMgr.getAllNetworks();
            NetworkInfo networkInfo;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < networks.length; i++) {
                networkInfo = connMgr.getNetworkInfo(networks[i]);
                // A network that went away since the listing has no info any more.
                if (networkInfo != null) {
                    sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                }
            }
            String state = "onReceive: networkInfos state=" + sb.toString();
            NetworkChangeNotifier.getInstance().dispatchChange(-1);

        }
    }
}
