/*
 * Collects analytics events and queues them for upload. AnalyticsAPI is the public entry point: it
 * builds a shared JSON object of user and context properties from the logged-in user's data and
 * hands it to AnalyticsApi, which attaches it to each tracked event. Events travel as Messages to
 * one background HandlerThread that turns them into full JSON, stores them in EventStore, and
 * posts batches through AnalyticsServerMessage once the queue is large enough or a delayed flush
 * fires. The context methods change the shared properties object in place, so every event tracked
 * afterwards carries the current page, project or assignment.
 */
package com.talmelin.core.analytics.engines.lms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.Institution;
import com.talmelin.core.utils.DateUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the first getInstance call with a non-null Context fixes the Context
 * used from then on.
 */
public class AnalyticsAPI {
    private static AnalyticsAPI instance = null;
    public static final String VERSION = "1.0";
    public static final String TAG = "AnalyticsAPI";

    private final AnalyticsApi eventQueue;
    private Context context;

    AnalyticsAPI(Context mContext) {
        context = mContext;
        // AnalyticsApi is itself a singleton, so every AnalyticsAPI call shares one queue and one
        // worker thread.
        eventQueue = AnalyticsApi.getInstance(mContext);
    }

    public static AnalyticsAPI getInstance(Context mContext) {
        // A null Context yields null even when an instance already exists.
        if (mContext == null)
            return null;

        if (instance == null) {
            instance = new AnalyticsAPI(mContext);
            // Properties are built at once so that events tracked afterwards are not dropped; if
            // no user is logged in yet, global data stays null until setLoginInfos or
            // updateDefaultProperties rebuilds it.
            instance.sendUserProperties();
        }
        return instance;
    }

    /**
     * Rebuilds the shared properties from the current user's login data and replaces the queue's
     * global data with a new object. Returns false, leaving global data as it was, when there is
     * no user info; otherwise true. The cast follows the configured app type. Result shape:
     * {editor_id, actor: {user_id, email}, context: {...}}.
     */
    private boolean sendUserProperties(){

        Object infos;
        if((infos = UsersManager.getInstance().getUserInfos()) == null)
            return false;

        APILoginResponseLMS lmsInfos = null;
        APILoginResponseDistrib distribInfos = null;
        APILoginResponseV2 v2Infos = null;

        if(ConfigManager.getInstance().getConfigApp().getAppType() == ConfigApp.AppType.Lms) {
            lmsInfos = (APILoginResponseLMS) infos;

            JSONObject properties = new JSONObject();
            try {
                properties.put("editor_id", ConfigManager.getInstance().getConfigApp().workspace_id);
                JSONObject actor = new JSONObject();
                actor.put("user_id", lmsInfos.id);
                actor.put("email", lmsInfos.email);
                properties.put("actor", actor);
                JSONObject contextObj = new JSONObject();
                contextObj.put("app_id", ConfigManager.getInstance().getConfigApp().appStudio_id);
                Institution institution;
                // Only the first institution is used; an empty list leaves institution_id out of
                // the context.
                institution = lmsInfos.institutions.size() > 0 ? lmsInfos.institutions.get(0) : null;
                if (institution != null) contextObj.put("institution_id", institution.getId());
                properties.put("context", contextObj);
            } catch (JSONException exception) {
                // A JSONException still lets the partly built object be stored below.
                exception.printStackTrace();
            }
            eventQueue.setGlobalData(properties);
        }
        else if(ConfigManager.getInstance().getConfigApp().getAppType() == ConfigApp.AppType.Library) {
            distribInfos = (APILoginResponseDistrib) infos;

            JSONObject properties = new JSONObject();
            try {
                properties.put("editor_id", ConfigManager.getInstance().getConfigApp().workspace_id);
                JSONObject actor = new JSONObject();
                actor.put("user_id", distribInfos.id);
                actor.put("email", distribInfos.email);
                properties.put("actor", actor);
                JSONObject contextObj = new JSONObject();
                // Library logins get a context holding only app_id, with no institution.
                contextObj.put("app_id", ConfigManager.getInstance().getConfigApp().appStudio_id);

                properties.put("context", contextObj);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            eventQueue.setGlobalData(properties);
        }
        else {
            v2Infos = (APILoginResponseV2) infos;

            JSONObject properties = new JSONObject();
            try {
                // V2 logins take editor_id from the login response instead of the app config, and
                // user_id from new_id.
                properties.put("editor_id", v2Infos.editor_id);
                JSONObject actor = new JSONObject();
                actor.put("user_id", v2Infos.new_id);
                actor.put("email", v2Infos.email);
                properties.put("actor", actor);
                JSONObject contextObj = new JSONObject();
                contextObj.put("institution_id", v2Infos.institution_id);

                Institution i = v2Infos.getCurrentInstitution();
                // groups_ids is added only when a current institution exists, listing its groups
                // in their stored order.
                if(i != null) {
                    JSONArray uGRoups = new JSONArray();
                    ArrayList<String> userGroups = i.getGroups();
                    for (String group : userGroups) {
                        uGRoups.put(group);
                    }

                    contextObj.put("groups_ids", uGRoups);
                }

                properties.put("context", contextObj);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            eventQueue.setGlobalData(properties);
        }
        return true;
    }

    /**
     * Queues an immediate flush on the worker; the upload still needs a network connection, a
     * logged-in user and an endpoint.
     */
    public void flush() {
        eventQueue.flush();
    }

    /**
     * Static, so it can be set before any instance exists; until a non-empty URL is set, flushes
     * post nothing and events stay in the database.
     */
    public static void setEndPoint(String url) {
        AnalyticsConfig.setEventsEndPoint(url);
    }

    /**
     * Writes page data into the shared context object in place, so it appears on every event
     * tracked until removePageFromContext runs or sendUserProperties rebuilds the object. Global
     * data must already be set, since its context is read directly. Example: pageId "p3", index 2
     * and a null eISBN give context.page_id "p3" and additional_info {page_index: 2}.
     */
    public void addPageToContext(String pageId, int pageIndex, String eISBN) {
        JSONObject properties = null;
        JSONObject contextObj = null;
        try {
            properties = eventQueue.getGlobalData();
            contextObj = properties.getJSONObject("context");
            contextObj.put("page_id", pageId);
            JSONObject addInfo = new JSONObject();
            addInfo.put("page_index", pageIndex);

            if(eISBN != null) addInfo.put("eISBN", eISBN);

            contextObj.put("additional_info", addInfo);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Undoes addPageToContext by removing both keys; removing a key that is absent does nothing.
     */
    public void removePageFromContext() {
        JSONObject properties = null;
        JSONObject contextObj = null;
        try {
            properties = eventQueue.getGlobalData();
            contextObj = properties.getJSONObject("context");
            contextObj.remove("page_id");
            contextObj.remove("additional_info");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only whether infos is null matters: null clears global data so track drops events; otherwise
     * the properties are rebuilt from UsersManager, not from infos.
     */
    public void setLoginInfos(Object infos) {
        if(infos == null) {
            eventQueue.setGlobalData((JSONObject)null);
        }
        else {
            sendUserProperties();
        }
    }

    public void track(String category, String action, JSONObject properties) {
        // Events are dropped, not queued, while no global data is set.
        if(eventQueue.getGlobalData() == null) {
            Log.d(TAG, "Don't track event because the default properties was not setted !");
            return;
        }
        // properties must not be null, since the event takes its string form at once.
        AnalyticsApi.TrackedEvent evt = new AnalyticsApi.TrackedEvent(category, action, properties);
        eventQueue.track(evt);
    }

    /**
     * Rebuilds the properties first, which replaces the global object and so discards page or
     * assignment fields added earlier, then adds project_id to the new context.
     */
    public boolean updateDefaultProperties(String eISBN, String projectId) {

        JSONObject properties = null;
        JSONObject contextObj = null;
        try {
            sendUserProperties();
            properties = eventQueue.getGlobalData();
            if (properties == null) return false;
            contextObj = properties.getJSONObject("context");

            contextObj.put("project_id", projectId);

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Like the project overload, rebuilds the properties first, then adds assignment_id and
     * assignment_type and replaces any groups_ids set by the rebuild.
     */
    public boolean updateDefaultProperties(String eISBN, String assignmentId, String assignmentType, ArrayList<String> userGroups) {

        JSONObject properties = null;
        JSONObject contextObj = null;
        try {
            sendUserProperties();

            properties = eventQueue.getGlobalData();
            if (properties == null) return false;
            contextObj = properties.getJSONObject("context");

            contextObj.put("assignment_id", assignmentId);
            contextObj.put("assignment_type", assignmentType);

            JSONArray uGRoups = new JSONArray();

            // Group filtering reads the logged-in user's data through a cast to
            // APILoginResponseLMS and uses only its first institution.
            APILoginResponse userInfos = (APILoginResponseLMS) UsersManager.getInstance().getUserInfos();
            if (userInfos.institutions.size() > 0) {
                Institution institution = userInfos.institutions.get(0);

                // Keeps the passed groups that the first institution also has, in the passed
                // order: userGroups [a, b, c] against institution groups [b, c, d] yields [b, c];
                // with no institutions the array stays empty.
                for (String group : userGroups) {
                    if (institution.groups.contains(group)) {
                        uGRoups.put(group);
                    }
                }
            }
            contextObj.put("groups_ids", uGRoups);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return false;
    }
}

/**
 * Singleton event queue: keeps the shared global properties on the calling side and forwards track
 * and flush requests as Messages to one worker thread.
 */
class AnalyticsApi {
    private static AnalyticsApi instance;
    /**
     * Message codes handled by AnalyticsWorkerHandler.handleMessage; MSG_FLUSH is also checked
     * with hasMessages so delayed flushes do not pile up.
     */
    private static int MSG_TRACK = 1;
    private static int MSG_FLUSH = 2;
    private static int MSG_KILL = 3;

    public JSONObject getGlobalData() {
        // Returns the live object, not a copy, so callers that change it change what later events
        // carry.
        return globalData;
    }

    private Context context;
    private JSONObject globalData;

    public void flush() {
        // Message.obtain takes a message from Android's pool instead of allocating one.
        Message message = Message.obtain();
        message.what = MSG_FLUSH;
        worker.enqueue(message);
    }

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

    public void track(TrackedEvent event) {
        // Global data is serialized now, so later context changes do not alter an event already
        // queued; with null global data no extras are attached.
        event.addExtras(globalData);

        Message message = Message.obtain();
        message.what = MSG_TRACK;
        message.obj = event;
        worker.enqueue(message);
    }

    /**
     * Event as captured on the calling thread: properties and extras are kept as JSON strings and
     * parsed again on the worker in toJson.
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
            // Both timestamps come from two clock reads made one after the other at construction,
            // so they are equal or nearly so.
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
         * Parses the event properties, then copies each top-level key of every extras object over
         * them, so global data wins on clashes and replaces whole values instead of merging: an
         * event with context {x: 1} ends up with the global context object and loses x.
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

    /**
     * Background HandlerThread that owns the EventStore; all database and network work runs here,
     * one message at a time.
     */
    private class AnalyticsWorkerThread extends HandlerThread {
        private Handler handler;
        private final Object lock = new Object();

        public AnalyticsWorkerThread() {
            super("AnalyticsAPI", 1);
            // start must come before getLooper, which waits for the started thread to create its
            // Looper.
            start();
            handler = new AnalyticsWorkerHandler(getLooper());
        }

        private void log(String message) {
            Log.d("AnalyticsAPI", message);
        }

        public boolean isDead() {
            // Dead once the handler has been cleared after a kill message or an unhandled
            // RuntimeException; nothing restarts it, so every later message is dropped.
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
            /**
             * Created lazily on the worker thread by the first message.
             */
            private EventStore store = null;

            public AnalyticsWorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Posts at most one batch per call, and only when the device is online with a
             * logged-in user and an endpoint is set; otherwise events wait in the database for a
             * later flush.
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

            @Override
            public void handleMessage(Message msg) {
                // The first message opens the store and purges events older than the expiration, 5
                // days by default.
                if (null == store) {
                    store = new EventStore(context);
                    store.cleanupEventsByTime(System.currentTimeMillis() - AnalyticsConfig.getDataExpiration());
                }

                try {
                    // Stays -1 unless an event was stored; addEvent also returns -1 after a
                    // database failure, so neither case schedules a flush.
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
                        // Deletes the database file with every unsent event and stops the looper;
                        // clearing the handler makes enqueue drop later messages.
                        synchronized (lock) {
                            store.resetDatabase();

                            handler = null;
                            Looper.myLooper().quit();

                        }
                    } else {
                        Log.e("AnalyticsAPI", "Unexpected message received by Stats worker: " + msg);
                    }

                    // Example with the defaults: the 50th stored event gives depth 50 and sends at
                    // once; the 12th gives 12, and if no flush is pending one is scheduled 3000 ms
                    // later.
                    if (queueDepth >= AnalyticsConfig.getEventsUploadLimit()) {
                        log("Flushing queue due to bulk upload limit");
                        sendRecords(store);
                    } else if (queueDepth > 0 && !hasMessages(MSG_FLUSH)) {
                        log("Queue depth " + queueDepth + " - Adding flush in " + AnalyticsConfig.getFlushInterval());

                        // A negative interval turns off timed flushes; events then go out only at
                        // the upload limit or on an explicit flush.
                        if (AnalyticsConfig.getFlushInterval() >= 0) {
                            sendEmptyMessageDelayed(MSG_FLUSH, AnalyticsConfig.getFlushInterval());
                        }
                    }
                } catch (final RuntimeException e) {
                    // Any RuntimeException ends the worker for good, as a kill does, but keeps the
                    // database.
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
             * Sends the oldest events, up to 50, as one JSON array. The batch is deleted when the
             * request returns, even with a null response, or fails with out of memory or a
             * malformed URL; only an IOException keeps it and schedules a retry flush after the
             * flush interval.
             */
            private void postBatch(EventStore store, String endpoint) {
                AnalyticsServerMessage msg = newServerMessage();
                String[] events = store.peekEvents();

                if (events != null) {
                    // peekEvents returns the _id of the last row read, then the array text.
                    String lastId = events[0];
                    String data = events[1];
                    boolean deleteEvents = true;
                    byte[] response;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("data", data);

                    try {
                        response = msg.performRequest(endpoint, data);

                        // performRequest returns null when all three of its attempts threw.
                        if (null == response) {
                            Log.d(
                                    "AnalyticsAPI",
                                    "Response was null, unexpected failure posting to " + endpoint + ".");
                        } else {
                            String parsedResponse;
                            // A non-200 body from the last attempt is also non-null and takes this
                            // branch.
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

            /**
             * Describes the client: platform, OS release, app versionName and device.
             */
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
                    // A missing package leaves appVersion empty instead of failing the event.
                    appVersion = "";
                }
                authority.put("appVersion", appVersion);

                String device = Build.BRAND;
                // Capitalizes the brand's first letter: brand samsung with model SM-X becomes
                // "Samsung SM-X".
                device = device.substring(0, 1).toUpperCase() + device.substring(1);
                device += " " + Build.MODEL;
                authority.put("device", device);

                return authority;
            }

            /**
             * Final upload shape: event properties merged with global data, plus authority, verb
             * {name, and action when not null}, and both timestamps as ISO-8601 strings from
             * DateUtils.
             */
            private JSONObject buildEventJson(TrackedEvent event) throws JSONException {
                JSONObject message = event.toJson();
                message.put("authority", buildAuthority());

                JSONObject verb = new JSONObject();

                verb.put("name", event.getName());
                if (event.getAction() != null) {
                    verb.put("action", event.getAction());
                }
                message.put("verb", verb);

                String iso8601StringEventUtc = DateUtils.msToISO8601DateTime(event.getTimestamp());

                message.put("timestamp", iso8601StringEventUtc);

                iso8601StringEventUtc = DateUtils.msToISO8601DateTime(event.getLocalTimestamp());

                message.put("localTimestamp", iso8601StringEventUtc);

                return message;
            }
        }
    }
}
