/*
 * Started service that tracks network connectivity in a static flag. onCreate registers a receiver
 * for connectivity broadcasts and reads the current state. Each broadcast refreshes the flag and
 * publishes it through EventsManager. isConnected returns that flag, which is false until the
 * service has been created.
 */
package com.talmelin.core.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.utils.ApplicationUtils;

public class ConnectivityService extends Service {

    private static boolean connected = false;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = ApplicationUtils.isConnected(ConnectivityService.this);
            EventsManager.getInstance().publishConnectivityEvent(connected);
        }
    };

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "ConnectivityService.onBind");

        // Binding is not supported, so a bind request fails with this exception and the service
        // must be started instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

        connected = ApplicationUtils.isConnected(this);

        Log.d("service", "ConnectivityService.onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; after destruction the flag keeps its last
        // value.
        unregisterReceiver(connectivityReceiver);

        Log.d("service", "ConnectivityService.onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("service", "ConnectivityService.onStartCommand");

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
