/*
 * Relays connectivity-change broadcasts to a static, process-wide list of listeners. Callers
 * register through addListener and removeListener. When the intent action matches the connectivity
 * action string, onReceive asks NetworkUtil whether the network is connected and calls onConnected
 * or onDisconnected on every registered listener, in the order they were added.
 */
package com.bz.lingchu.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bz.lingchu.util.NetworkUtil;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {

    // notified when the network state changes
    public interface NetworkChangeListener {

        /**
         * connect network
         */
        void onConnected();

        /**
         * disconnect network
         */
        void onDisconnected();
    }

    /**
     * Static, so it is shared by all receiver instances; a listener added twice is called twice
     * per broadcast, and removeListener drops only its first occurrence.
     */
    public static ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

    private static String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";

    public static void addListener(NetworkChangeListener listener) {
        if (listeners == null)
            listeners = new ArrayList<NetworkChangeListener>();
        listeners.add(listener);
    }

    public static void removeListener(NetworkChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(connectivityAction)) {
            boolean isConnected = NetworkUtil.isNetworkConnected(context);
            if (isConnected) {
                // The loops walk the live list, so listeners must not add or remove listeners from
                // inside their callbacks.
                for (NetworkChangeListener listener : listeners) {
                    listener.onConnected();
                }
            } else {
                for (NetworkChangeListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        }
    }
}
