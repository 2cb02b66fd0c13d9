/*
 * Sets up Wi-Fi Direct for the app. init obtains the system WifiP2pManager, opens a channel on the
 * main looper and registers a WiFiDirectBroadcastReceiver for peer-to-peer state, peer list,
 * connection and device broadcasts. connectPeer and discoverPeers issue requests on that manager
 * and channel, so init must run before either.
 */
package com.talmelin.core.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import com.talmelin.core.sharing.WiFiDirectBroadcastReceiver;

public class SharingManager implements WifiP2pManager.PeerListListener {

    private final static SharingManager instance = new SharingManager();
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private boolean registered = false;
    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    public static SharingManager getInstance() {
        return instance;
    }

    /**
     * Requests a connection that sets only the device's address in the config. Both result
     * callbacks are empty, so neither success nor a failure reason reaches the caller.
     */
    protected void connectPeer(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {

            @Override
            public void onFailure(int reason) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Starts peer discovery. As in connectPeer, the success or failure result is not acted on
     * here.
     */
    protected void discoverPeers() {
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onFailure(int reason) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public void init(Context context) {
        // Indicates a change in the Wi-Fi P2P status.
        this.intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // Indicates a change in the list of available peers.
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        // Indicates the state of Wi-Fi P2P connectivity has changed.
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Indicates this device's details have changed.
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // The channel is bound to the main looper, so the framework's callbacks for requests on it
        // run on that thread.
        this.wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        this.channel = this.wifiP2pManager.initialize(context, context.getMainLooper(), null);

        // Each call to init builds a new receiver around the current manager and channel and
        // registers it with the given Context.
        this.receiver = new WiFiDirectBroadcastReceiver(this.wifiP2pManager, this.channel);
        context.registerReceiver(receiver, intentFilter);

        this.registered = true;
    }

    public void unregister() {
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
    }
}
