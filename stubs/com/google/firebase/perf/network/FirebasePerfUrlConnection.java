// Stand-in for com.google.firebase:firebase-perf (not served here): logs the connection and hands it back
// unchanged.
package com.google.firebase.perf.network;

import android.util.Log;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        Log.d("FirebasePerf", "instrument " + connection.getURL());
        return connection;
    }
}
