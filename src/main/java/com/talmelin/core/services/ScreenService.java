/*
 * While the service runs, keeps a receiver for screen on and off broadcasts, registered in
 * onCreate and removed in onDestroy. Each broadcast becomes one EventsManager screen event. The
 * service is started, never bound.
 */
package com.talmelin.core.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.talmelin.core.managers.EventsManager;

/**
 * Started service that publishes a screen event each time the screen is switched on (true) or
 * off (false).
 */
public class ScreenService extends Service {

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the on and off actions are registered, so any action other than screen on
            // reports false.
            EventsManager.getInstance().publishScreenEvent(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, so a running
        // service is needed to hear them.
        registerReceiver(screenReceiver, intentFilter);

        Log.d("service", "ScreenService.onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it is not recreated, and screen events stop until it is
        // started again.
        return START_NOT_STICKY;
    }
}
