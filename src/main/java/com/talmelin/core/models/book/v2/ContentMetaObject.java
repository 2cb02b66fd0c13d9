/*
 * Holds one content item's metadata as name-to-value entries together with the raw JSON text it
 * came from, and turns it back into a JSONObject. getMetasJSONObject parses rawMetas when it is
 * set, otherwise builds an object from metas, writing list values as JSON arrays.
 */
package com.talmelin.core.models.book.v2;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentMetaObject implements Serializable {
    /**
     * BookContentMeta.fromJson fills this with lists of strings; other value types are put into
     * the JSONObject as they are.
     */
    public HashMap<String, Object> metas = new HashMap<>();
    public String rawMetas;

    public JSONObject getMetasJSONObject() {
        JSONObject jobject = null;
        if(rawMetas != null) {
            try {
                // If rawMetas is not valid JSON the error is printed and null is returned; metas
                // is not used as a fallback.
                jobject = new JSONObject(rawMetas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            jobject = new JSONObject();
            for(String key : metas.keySet()) {
                try {
                    if(metas.get(key) instanceof ArrayList)
                    {
                        ArrayList values = (ArrayList)(metas.get(key));
                        jobject.put(key, new JSONArray(values.toArray()));
                    }
                    else
                        jobject.put(key, metas.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("ContentMetaObject", e.toString());
                }
            }
        }
        return jobject;
    }
}
