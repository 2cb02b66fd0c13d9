/*
 * Keeps a receiver registered for completed system downloads while the service runs, from onCreate
 * to onDestroy. It forwards each download id to the DownloadManagerNative singleton. The service
 * is started, never bound.
 */
package com.talmelin.core.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.talmelin.core.managers.DownloadManagerNative;

/**
 * Started service that hands each finished system download to DownloadManagerNative.
 */
public class DownloadService extends Service {

    /**
     * Broadcasts without a download id give -1 and are ignored.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != -1)
                DownloadManagerNative.getInstance().onDownloadReceive(id);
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

        // The broadcast comes from the download provider, not the system: from API 33 on, a
        // receiver for it must be registered as exported.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The three-argument register call with RECEIVER_EXPORTED exists only from API 33, so
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(downloadReceiver, intentFilter);

        Log.d("service", "DownloadService.onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This pairs with the single registration in onCreate, which runs once per service
        // instance.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it is not recreated, and completions are not heard until
        // it is started again.
        return START_NOT_STICKY;
    }
}
