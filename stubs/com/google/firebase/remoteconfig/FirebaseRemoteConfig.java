// Stand-in for com.google.firebase:firebase-config (not served here). Defaults come from an XML resource
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>). The server is replaced by a JSON file on this
// machine named by the system property "remoteconfig.file": an object of key -> value, either flat or under
// "entries". With no property set, a fetch completes without new values. As with the server, a fetch is made
// at most once per minimum fetch interval unless the file named changes.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private long minimumFetchIntervalMs = 12 * 3600 * 1000L;
    private String lastSource;
    private long lastFetch;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalMs = settings.minimumFetchIntervalInSeconds * 1000L;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null)
                        read.put(key, value != null ? value : "");
                    if ("entry".equals(parser.getName()))
                        key = value = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /** Completes with true when fetched values differing from the active ones were activated. */
    public Task<Boolean> fetchAndActivate() {
        String source = System.getProperty("remoteconfig.file");
        if (source == null)
            return Tasks.forResult(false);
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (source.equals(lastSource) && now - lastFetch < minimumFetchIntervalMs)
                return Tasks.forResult(false);
        }
        Map<String, String> fetched = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(source).toPath()), StandardCharsets.UTF_8));
            JSONObject entries = json.optJSONObject("entries") != null ? json.getJSONObject("entries") : json;
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A number, boolean or nested object in the file is kept as its JSON text, whereas
                // the service hands every parameter over as a string.
                fetched.put(key, entries.get(key).toString());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            lastSource = source;
            lastFetch = now;
            boolean changed = !fetched.equals(active);
            active = fetched;
            return Tasks.forResult(changed);
        }
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null)
            value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
