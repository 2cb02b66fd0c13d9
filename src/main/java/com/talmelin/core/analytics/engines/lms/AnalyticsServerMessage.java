/*
 * Handles the network side of an analytics upload: a connectivity check that also requires a
 * logged-in user, and a JSON POST with retries whose response body comes back as bytes.
 */
package com.talmelin.core.analytics.engines.lms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.utils.ApplicationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class AnalyticsServerMessage {

    /**
     * Reads from the error stream for any status other than 200, so failure bodies are returned
     * too; lines are joined without separators.
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        InputStream is;
        if (connection.getResponseCode() == 200) {
            is = connection.getInputStream();
        } else {
            is = connection.getErrorStream();
        }
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Reports offline whenever no user is logged in; otherwise trusts the active network, and
     * assumes online when permission to query it is missing.
     */
    public boolean isOnline(Context context) {
        boolean isOnline = true;
        if(UsersManager.getInstance().hasLoggedUser()) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    isOnline = true;
                } else {
                    isOnline = false;
                }
                Log.d(AnalyticsAPI.TAG, "ConnectivityManager says we " + (isOnline ? "are" : "are not") + " online");
            } catch (SecurityException e) {
                Log.d(AnalyticsAPI.TAG, "Don't have permission to check connectivity, assuming online");
                isOnline = true;
            }
        }
        else
            isOnline = false;
        return isOnline;
    }

    public byte[] performRequest(String endpointUrl, String rawMessage) throws IOException {
        // The user's token travels as the aptoken query parameter; the log line shows only the
        // bare endpoint.
        String urlString = endpointUrl + "?aptoken=" + UsersManager.getInstance().getUserToken();
        Log.d(AnalyticsAPI.TAG, "Attempting request to " + endpointUrl);

        boolean success = false;
        byte[] response = null;
        int tryCount = 0;
        // Up to three attempts, stopping at the first 200. Example: responses 500, 500, 200 make
        // three attempts and return the 200 body; three exceptions return null.
        while (tryCount < 3 && !success) {
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("x-gt-client-name", "android");
                conn.setRequestProperty("x-gt-client-version", Integer.toString(ApplicationUtils.getVersionCode()));
                // Redirects are not followed, so a 3xx response counts as a failed attempt.
                conn.setInstanceFollowRedirects(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                OutputStream os = conn.getOutputStream();
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(os));
                writer.write(rawMessage);
                writer.close();

                int responseCode = conn.getResponseCode();
                String responseMessage = readResponse(conn);
                Log.d(AnalyticsAPI.TAG, "POST Response : " + responseCode + " " + responseMessage);
                // getBytes uses the platform default charset, while AnalyticsApi decodes the
                // result as UTF-8.
                response = responseMessage.getBytes();

                if (responseCode == 200) {
                    success = true;
                } else {
                    tryCount++;
                }
            } catch (Exception e) {
                // Any exception, IO errors included, is consumed here and counts as an attempt, so
                // it does not reach the caller.
                tryCount++;
                Log.e(AnalyticsAPI.TAG, "exception : " + e.toString());
            }
        }

        return response;
    }
}
