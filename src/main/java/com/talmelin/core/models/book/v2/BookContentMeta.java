/*
 * Loads the metadata of every content item of a book directory into one map, preferring a
 * serialized metas.bin cache and falling back to parsing metas.json. loadFromDisk checks for the
 * cache and deserializes it. Only when that yields null does it read the JSON through fromJson,
 * then write the cache with saveSerializedFile so later loads skip parsing. fromJson accepts two
 * item shapes: an item whose "value" is an array of name/value pairs, or a flat object whose own
 * keys are the meta names. In both shapes each meta ends up as a list of strings.
 */
package com.talmelin.core.models.book.v2;

import android.util.Log;

import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.SerializableManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentMeta {
    /**
     * Keyed by each item's top-level JSON key; Content looks entries up by its path, so these keys
     * must match content paths to be found.
     */
    public HashMap<String, ContentMetaObject> mBooksMetas;

    private static String TAG = "BookContentMeta";

    public BookContentMeta() { mBooksMetas = new HashMap<>(); }

    private static boolean hasSerializedFile(String contentDirPath) {
        // The file name is appended directly, so contentDirPath must already end with "/";
        // loadFromDisk normalizes it before calling.
        String metasBinPath = contentDirPath + "metas.bin";
        return new File(metasBinPath).exists();
    }

    private static HashMap<String, ContentMetaObject> deserializeMetas(String contentDirPath) {
        Log.d(TAG, "Deserialize " + contentDirPath + "metas.bin");
        // A null result here makes loadFromDisk treat the cache as absent and fall back to
        // metas.json.
        return (HashMap<String, ContentMetaObject>)SerializableManager.readSerializable(contentDirPath + "metas.bin");
    }

    /**
     * Returns null only when the whole string is not a JSON object, because that throws before
     * meta is created.
     */
    public static BookContentMeta fromJson(String json) {
        // Entries parsed before a JSON error stay in the returned object
        BookContentMeta meta = null;
        try {
            JSONObject jobj = new JSONObject(json);
            meta = new BookContentMeta();

            for (Iterator<String> it = jobj.keys(); it.hasNext();) {
                String key = it.next();
                ContentMetaObject metaObject = new ContentMetaObject();
                // The entry is stored before its body is parsed, so an exception partway through
                // an item leaves a partly filled entry in the result.
                meta.mBooksMetas.put(key, metaObject);
                JSONObject itemObj = jobj.getJSONObject(key);
                // rawMetas keeps the item's JSON text; ContentMetaObject.getMetasJSONObject
                // prefers it over rebuilding from metas.
                metaObject.rawMetas = itemObj.toString();
                Log.d(TAG, "rawMetas:" + metaObject.rawMetas);
                // Example: {"value":[{"name":"level","value":["A1","A2"]}]} gives level -> [A1,
                // A2]; a flat item such as {"author":"X"} takes the else branch and gives author
                // -> [X].
                if(itemObj.has("value") && itemObj.get("value") instanceof JSONArray)
                {
                    JSONArray values = itemObj.getJSONArray("value");
                    for (int v = 0; v < values.length(); ++v) {
                        JSONObject valobj = values.getJSONObject(v);
                        // Reassigning key is harmless here because the item was already stored
                        // under the outer key and the outer loop takes its next key from the
                        // iterator.
                        key = valobj.getString("name");
                        ArrayList<String> valueStrings = new ArrayList<>();
                        // A name repeated within one item replaces the earlier list, so the last
                        // one wins.
                        metaObject.metas.put(key, valueStrings);
                        if(valobj.get("value") instanceof JSONArray) {
                            JSONArray multipleValuesJa = valobj.getJSONArray("value");
                            for(int nameIndex = 0; nameIndex < multipleValuesJa.length(); ++nameIndex) {
                                valueStrings.add(multipleValuesJa.getString(nameIndex));
                            }
                        }
                        else {
                            valueStrings.add(valobj.getString("value")); // cast to text
                        }
                    }
                }
                else {
                    // A "value" key that is not an array also lands here and becomes an ordinary
                    // meta named "value".
                    for (Iterator<String> valit = itemObj.keys(); valit.hasNext(); ) {
                        String valkey = valit.next();
                        ArrayList<String> valueStrings = new ArrayList<>();
                        metaObject.metas.put(valkey, valueStrings);
                        if(itemObj.get(valkey) instanceof JSONArray) {
                            JSONArray multipleValuesJa = itemObj.getJSONArray(valkey);
                            for(int nameIndex = 0; nameIndex < multipleValuesJa.length(); ++nameIndex) {
                                valueStrings.add(multipleValuesJa.getString(nameIndex));
                            }
                        }
                        else {
                            valueStrings.add(itemObj.getString(valkey)); // cast to text
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return meta;
    }

    public static BookContentMeta loadFromDisk(String contentDirPath) {
        if (!contentDirPath.endsWith("/")) { contentDirPath += "/"; }
        HashMap<String, ContentMetaObject> metaObjectHashMap = null;
        BookContentMeta meta = null;

        if(hasSerializedFile(contentDirPath))
            metaObjectHashMap = deserializeMetas(contentDirPath);

        // Null here means either no metas.bin exists or deserializing it returned null.
        if(metaObjectHashMap == null) {
            File metasFile = new File(contentDirPath + "metas.json");

            if(metasFile.exists()) {
                String content = FileUtils.readFile(contentDirPath + "metas.json", "UTF-8");

                if (content != null) {
                    meta = fromJson(content);

                    if (meta != null) {
                        // Writing the cache right after parsing means metas.json is parsed again
                        // only if metas.bin is missing or fails to deserialize.
                        meta.saveSerializedFile(contentDirPath);
                    }
                }
            }

            if (meta == null) {
                // Reached when metas.json is missing, unreadable or not a JSON object; the method
                // then returns null.
                Log.e(TAG, "Failed to load " + contentDirPath + "metas.json");
            }
        }
        else {
            meta = new BookContentMeta();
            meta.mBooksMetas = metaObjectHashMap;
        }

        return meta;
    }

    public void saveSerializedFile(String contentDirPath) {
        if (!contentDirPath.endsWith("/")) { contentDirPath += "/"; }
        Log.d(TAG, "Serialize " + contentDirPath + "metas.json");
        SerializableManager.saveSerializable(mBooksMetas, contentDirPath + "metas.bin");
    }
}
