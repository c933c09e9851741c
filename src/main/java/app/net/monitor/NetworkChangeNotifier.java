/*
 * Fans a network-type code out to listeners held by one lazily created shared instance.
 * dispatchChange replaces a zero or negative type with NetUtils.getNetworkType() and then calls
 * every listener's onChange in list order, on the caller's thread.
 */
package app.net.monitor;

import com.garvirex.epgamer.bean.INetworkChangeListener;

import app.util.NetUtils;

import java.util.ArrayList;

public class NetworkChangeNotifier {
    public ArrayList<INetworkChangeListener> listeners;
    public static NetworkChangeNotifier instance;

    public NetworkChangeNotifier() {
        listeners = new ArrayList<>();
    }

    /**
     * The null check is repeated under the class lock, so two threads that both pass the check in
     * getInstance still create only one instance.
     */
    public static synchronized void ensureInstance() {
        if (instance != null) return;
        instance = new NetworkChangeNotifier();
    }

    public static NetworkChangeNotifier getInstance() {
        if (instance == null) ensureInstance();
        return instance;
    }

    public void dispatchChange(int type) {
        // Zero is NetworkType.other's ordinal, so passing other also triggers a fresh lookup.
        if (type <= 0) type = NetUtils.getNetworkType();
        notifyListeners(type);
    }

    public final void notifyListeners(int netType) {
        for (INetworkChangeListener listener : listeners) {
            listener.onChange(netType);
        }
    }
}
