package com.talmelin.core.analytics.engines.lms;

import android.content.Context;
import android.util.Log;

import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.Institution;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that builds the shared "global data" (editor, actor, context) attached to
 * every tracked event and forwards events to the AnalyticsApi queue.
 */
public class AnalyticsAPI {
    private static AnalyticsAPI instance = null;
    public static final String VERSION = "1.0";
    public static final String TAG = "AnalyticsAPI";

    private final AnalyticsApi eventQueue;
    private Context context;

    AnalyticsAPI(Context mContext) {
        context = mContext;
        eventQueue = AnalyticsApi.getInstance(mContext);
    }

    public static AnalyticsAPI getInstance(Context mContext) {
        if (mContext == null)
            return null;

        // Only the first non-null context creates the instance; later contexts are ignored, and
        // user properties are pushed once here, so a login after creation needs setLoginInfos to
        // refresh them.
        if (instance == null) {
            instance = new AnalyticsAPI(mContext);
            instance.sendUserProperties();
        }
        return instance;
    }

    /**
     * Rebuilds the global data from the logged user; returns false without touching it when no
     * user infos exist, which leaves any previous global data in place.
     */
    private boolean sendUserProperties(){

        Object infos;
        if((infos = UsersManager.getInstance().getUserInfos()) == null)
            return false;

        APILoginResponseLMS lmsInfos = null;
        APILoginResponseDistrib distribInfos = null;
        APILoginResponseV2 v2Infos = null;

        // The cast below must match the app type: Lms expects APILoginResponseLMS, Library expects
        // APILoginResponseDistrib, anything else APILoginResponseV2; a mismatch throws
        // ClassCastException.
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
                // Only the first institution is used; with an empty list no institution_id is
                // written.
                institution = lmsInfos.institutions.size() > 0 ? lmsInfos.institutions.get(0) : null;
                if (institution != null) contextObj.put("institution_id", institution.getId());
                properties.put("context", contextObj);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            // On a JSONException the partially filled object is still installed as global data.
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
                properties.put("editor_id", v2Infos.editor_id);
                JSONObject actor = new JSONObject();
                actor.put("user_id", v2Infos.new_id);
                actor.put("email", v2Infos.email);
                properties.put("actor", actor);
                JSONObject contextObj = new JSONObject();
                contextObj.put("institution_id", v2Infos.institution_id);

                // Group ids are added only when the user has a current institution; otherwise the
                // context has no groups_ids key.
                Institution i = v2Infos.getCurrentInstitution();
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

    public void flush() {
        eventQueue.flush();
    }

    public static void setEndPoint(String url) {
        AnalyticsConfig.setEventsEndPoint(url);
    }

    /**
     * Mutates the stored global data in place, so every later event carries page_id and
     * additional_info until removePageFromContext runs; fails with NullPointerException if no
     * global data is set.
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

            // A null eISBN is left out rather than written as a JSON null.
            if(eISBN != null) addInfo.put("eISBN", eISBN);

            contextObj.put("additional_info", addInfo);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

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
     * Null clears the global data, which makes track drop all events until a user is set again.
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
        // Events are dropped, not queued, while no global data exists, e.g. before login or after
        // logout.
        if(eventQueue.getGlobalData() == null) {
            Log.d(TAG, "Don't track event because the default properties was not setted !");
            return;
        }
        AnalyticsApi.TrackedEvent evt = new AnalyticsApi.TrackedEvent(category, action, properties);
        eventQueue.track(evt);
    }

    /**
     * Rebuilds the user properties first so project_id is added to a fresh context; eISBN is not
     * used and the result is always false.
     */
    public boolean updateDefaultProperties(String eISBN, String projectId) {

        JSONObject properties = null;
        JSONObject contextObj = null;
        try {
            sendUserProperties();
            properties = eventQueue.getGlobalData();
            contextObj = properties.getJSONObject("context");

            contextObj.put("project_id", projectId);

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Same reset as above, then adds assignment fields; always returns false.
     */
    public boolean updateDefaultProperties(String eISBN, String assignmentId, String assignmentType, ArrayList<String> userGroups) {

        JSONObject properties = null;
        JSONObject contextObj = null;
        try {
            sendUserProperties();

            properties = eventQueue.getGlobalData();
            contextObj = properties.getJSONObject("context");

            contextObj.put("assignment_id", assignmentId);
            contextObj.put("assignment_type", assignmentType);

            JSONArray uGRoups = new JSONArray();

            // Assumes an LMS login response; other app types would fail this cast.
            APILoginResponse userInfos = (APILoginResponseLMS) UsersManager.getInstance().getUserInfos();
            if (userInfos.institutions.size() > 0) {
                Institution institution = userInfos.institutions.get(0);

                // Keeps only the requested groups that the user's first institution also lists,
                // e.g. ["a","b"] against institution groups ["b","c"] yields ["b"]; with no
                // institution the array stays empty.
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
