package com.talmelin.core.sharing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.talmelin.core.managers.SharingManager;

/**
 * Receives the Wi-Fi Direct broadcasts registered by SharingManager and asks for the peer list
 * whenever it changes; the peers go to SharingManager.onPeersAvailable.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;

    /**
     * manager and channel must be the pair from the same WifiP2pManager.initialize call as the
     * registration.
     */
    public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        this.manager = manager;
        this.channel = channel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("WiFiDirect", "onReceive " + action);
        if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // requestPeers answers asynchronously through SharingManager as its listener. All
            // other actions are only logged.
            manager.requestPeers(channel, SharingManager.getInstance());
        }
    }
}
