package com.talmelin.core.analytics.engines.lms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talmelin.core.utils.DateUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues analytics events on one background thread that stores them in an EventStore and posts
 * them in batches to the configured events endpoint.
 */
class AnalyticsApi {
    private static AnalyticsApi instance;
    private static int MSG_TRACK = 1;
    private static int MSG_FLUSH = 2;
    private static int MSG_KILL = 3;

    public JSONObject getGlobalData() {
        return globalData;
    }

    private Context context;
    private JSONObject globalData;

    public void flush() {
        Message message = Message.obtain();
        message.what = MSG_FLUSH;
        worker.enqueue(message);
    }

    /**
     * Lazily creates one shared instance; the first caller's context is kept for the life of the
     * process.
     */
    public static AnalyticsApi getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsApi(context);
        }
        return instance;
    }

    private AnalyticsWorkerThread worker;

    AnalyticsApi(Context context) {
        this.context = context;
        worker = new AnalyticsWorkerThread();
    }

    public void setGlobalData(JSONObject globalData) {
        this.globalData = globalData;
    }

    /**
     * Global data is captured as a string at track time, so later calls to setGlobalData do not
     * change events already queued.
     */
    public void track(TrackedEvent event) {
        event.addExtras(globalData);

        Message message = Message.obtain();
        message.what = MSG_TRACK;
        message.obj = event;
        worker.enqueue(message);
    }

    /**
     * Immutable snapshot of one event; data and extras are held as JSON strings and only parsed
     * again in toJson.
     */
    static class TrackedEvent {
        private final String name;
        private final String action;
        private final String data;
        private final ArrayList<String> extras;
        private final long timestamp;
        private final long localTimestamp;

        public TrackedEvent(String name, String action, JSONObject data) {
            this.name = name;
            this.action = action;
            this.data = data.toString();

            this.extras = new ArrayList<>();
            this.timestamp = System.currentTimeMillis();
            this.localTimestamp = System.currentTimeMillis();
        }

        public String getAction() {
            return action;
        }

        public String getName() {
            return name;
        }

        /**
         * Extras are merged in the order they were added, and a later key overwrites the same key
         * from data or from earlier extras.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject obj = new JSONObject(data);

            for (String str : extras) {
                JSONObject o = new JSONObject(str);
                copyFields(obj, o);
            }

            return obj;
        }

        public long getLocalTimestamp() {
            return localTimestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * A null extras object is ignored rather than stored.
         */
        public void addExtras(JSONObject extras) {
            if (extras != null) {
                this.extras.add(extras.toString());
            }
        }

        private void copyFields(JSONObject to, JSONObject from) {
            if (from != null) {
                Iterator<String> fields = from.keys();
                while (fields.hasNext()) {
                    String key = fields.next();
                    try {
                        to.put(key, from.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class AnalyticsWorkerThread extends HandlerThread {
        private Handler handler;
        private final Object lock = new Object();

        /**
         * The thread is started before getLooper is called, because the handler needs a running
         * looper.
         */
        public AnalyticsWorkerThread() {
            super("AnalyticsAPI", 1);
            start();
            handler = new AnalyticsWorkerHandler(getLooper());
        }

        private void log(String message) {
            Log.d("AnalyticsAPI", message);
        }

        /**
         * The handler is set to null after a kill or an unhandled exception, after which every
         * message is dropped.
         */
        public boolean isDead() {
            return handler == null;
        }

        public void enqueue(Message msg) {
            if (isDead()) {
                log("AnalyticsAPI is dead ! Message dropped !");
                return;
            }

            handler.sendMessage(msg);
        }

        private class AnalyticsWorkerHandler extends Handler {
            private EventStore store = null;

            public AnalyticsWorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Without a connection the batch stays in the store and is tried again on a later
             * flush.
             */
            private void sendRecords(EventStore store) {
                if (!newServerMessage().isOnline(context)) {
                    log("Not flushing data to server because the device is not connected to the internet.");
                    return;
                }

                log("Sending records to server");

                if (AnalyticsConfig.hasEndPoint()) {
                    postBatch(store, AnalyticsConfig.getEventsEndPoint());
                }
            }

            private AnalyticsServerMessage newServerMessage() {
                return new AnalyticsServerMessage();
            }

            /**
             * The store is opened on the first message so that database work runs on this thread,
             * and events older than the expiration window are removed once at that point.
             */
            @Override
            public void handleMessage(Message msg) {
                if (null == store) {
                    store = new EventStore(context);
                    store.cleanupEventsByTime(System.currentTimeMillis() - AnalyticsConfig.getDataExpiration());
                }

                try {
                    // Stays at -1 unless an event was stored, so only track messages can start a
                    // flush.
                    int queueDepth = -1;

                    if (msg.what == MSG_TRACK) {
                        TrackedEvent trackedEvent = (TrackedEvent) msg.obj;
                        try {
                            JSONObject message = buildEventJson(trackedEvent);
                            log("Queuing event for sending later");
                            log("    " + message.toString());

                            queueDepth = store.addEvent(message);
                        } catch (JSONException e) {
                            Log.e("AnalyticsAPI", "Exception tracking event " + trackedEvent.getName(), e);
                        }
                    } else if (msg.what == MSG_FLUSH) {
                        log("Flushing queue due to scheduled or forced flush");
                        sendRecords(store);
                    } else if (msg.what == MSG_KILL) {
                        Log.w(
                                "AnalyticsAPI",
                                "Worker received a hard kill. Dumping all events and force-killing. Thread id "
                                        + Thread.currentThread().getId());
                        // Clears the database and stops the looper under the lock so that handler
                        // becomes null before the thread exits.
                        synchronized (lock) {
                            store.resetDatabase();

                            handler = null;
                            Looper.myLooper().quit();

                        }
                    } else {
                        Log.e("AnalyticsAPI", "Unexpected message received by Stats worker: " + msg);
                    }

                    // At or above the upload limit the queue is sent at once; otherwise a single
                    // delayed flush is scheduled, and a negative interval disables it.
                    if (queueDepth >= AnalyticsConfig.getEventsUploadLimit()) {
                        log("Flushing queue due to bulk upload limit");
                        sendRecords(store);
                    } else if (queueDepth > 0 && !hasMessages(MSG_FLUSH)) {
                        log("Queue depth " + queueDepth + " - Adding flush in " + AnalyticsConfig.getFlushInterval());

                        if (AnalyticsConfig.getFlushInterval() >= 0) {
                            sendEmptyMessageDelayed(MSG_FLUSH, AnalyticsConfig.getFlushInterval());
                        }
                    }
                } catch (final RuntimeException e) {
                    Log.e("AnalyticsAPI", "Worker threw an unhandled exception", e);
                    synchronized (lock) {
                        handler = null;
                        try {
                            Looper.myLooper().quit();
                            Log.e("AnalyticsAPI", "Application will not process any more stats messages", e);
                        } catch (Exception tooLate) {
                            Log.e("AnalyticsAPI", "Could not halt looper", tooLate);
                        }
                    }
                }
            }

            /**
             * Sends only the batch returned by peekEvents, where index 0 is the last id and index
             * 1 is the payload.
             */
            private void postBatch(EventStore store, String endpoint) {
                AnalyticsServerMessage msg = newServerMessage();
                String[] events = store.peekEvents();

                if (events != null) {
                    String lastId = events[0];
                    String data = events[1];
                    // The batch is deleted after success, a null response, running out of memory
                    // or a bad URL; only an IOException keeps it for retry.
                    boolean deleteEvents = true;
                    byte[] response;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("data", data);

                    try {
                        response = msg.performRequest(endpoint, data);

                        if (null == response) {
                            Log.d(
                                    "AnalyticsAPI",
                                    "Response was null, unexpected failure posting to " + endpoint + ".");
                        } else {
                            String parsedResponse;
                            parsedResponse = new String(response, StandardCharsets.UTF_8);
                            log("Successfully posted to " + endpoint + ": \n" + data);
                            log("Response was " + parsedResponse);
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("AnalyticsAPI", "Out of memory when posting to " + endpoint + ".", e);
                    } catch (final MalformedURLException e) {
                        Log.e("AnalyticsAPI", "Cannot interpret " + endpoint + " as a URL.", e);
                    } catch (final IOException e) {
                        Log.d("AnalyticsAPI", "Cannot post message to " + endpoint + ".", e);
                        deleteEvents = false;
                    }

                    if (deleteEvents) {
                        log("Not retrying this batch of events, deleting them from DB.");
                        store.cleanupEventsById(lastId);
                    } else {
                        log("Retrying this batch of events.");
                        if (!hasMessages(MSG_FLUSH)) {
                            sendEmptyMessageDelayed(MSG_FLUSH, AnalyticsConfig.getFlushInterval());
                        }
                    }
                }
            }

            private JSONObject buildAuthority() throws JSONException {
                JSONObject authority = new JSONObject();

                // Add the reader name
                String reader = "Android";
                authority.put("reader", reader);

                String readerOSVersion = Build.VERSION.RELEASE;
                if (null == readerOSVersion) {
                    readerOSVersion = "UNKNOWN";
                }
                authority.put("osVersion", readerOSVersion);

                String appVersion;
                try {
                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appVersion = "";
                }
                authority.put("appVersion", appVersion);

                String device = Build.BRAND;
                // Capitalises the brand's first letter, so "samsung" with model "SM-G991B" becomes
                // "Samsung SM-G991B". An empty brand would throw here.
                device = device.substring(0, 1).toUpperCase() + device.substring(1);
                device += " " + Build.MODEL;
                authority.put("device", device);

                return authority;
            }

            private JSONObject buildEventJson(TrackedEvent event) throws JSONException {
                JSONObject message = event.toJson();
                message.put("authority", buildAuthority());

                JSONObject verb = new JSONObject();

                verb.put("name", event.getName());
                if (event.getAction() != null) {
                    verb.put("action", event.getAction());
                }
                message.put("verb", verb);

                // Both timestamps come from the same clock and are sent as ISO 8601 strings.
                String iso8601StringEventUtc = DateUtils.msToISO8601DateTime(event.getTimestamp());

                message.put("timestamp", iso8601StringEventUtc);

                iso8601StringEventUtc = DateUtils.msToISO8601DateTime(event.getLocalTimestamp());

                message.put("localTimestamp", iso8601StringEventUtc);

                return message;
            }
        }
    }
}
