/*
 * Gson deserializer that flattens a metas JSON object into MetasStore's map. An entry whose value
 * is an array contributes each {name, value} object in that array, keyed by name, and a primitive
 * entry is stored as text under its own key. Values become strings or string lists, and a repeated
 * name overwrites the earlier one.
 */
package com.talmelin.core.models.store;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MetasStoreDeserializer implements JsonDeserializer<MetasStore> {

    @Override
    public MetasStore deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        MetasStore metasstore = new MetasStore();

        // A top-level array yields an empty store; a null or primitive makes getAsJsonObject throw
        // before the try, so the exception reaches the caller.
        if (!json.isJsonArray()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Any exception inside, such as one from a missing "name", is logged and stops the
            // loop, so the store keeps only the entries read before it.
            try {
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

                    JsonElement value = entry.getValue();
                    if (value.isJsonArray()) {
                        // Example: {"a":[{"name":"lang","value":["fr","en"]}],"b":5} gives lang →
                        // [fr, en] and b → "5", while "a" itself is not stored.
                        JsonArray datas = value.getAsJsonArray();
                        for (int i = 0; i < datas.size(); i++) {
                            JsonElement data = datas.get(i);
                            if (data.isJsonObject()) {
                                JsonObject dat = data.getAsJsonObject();
                                String name = dat.get("name").getAsString();
                                JsonElement metavalue = dat.get("value");

                                if (metavalue.isJsonArray()) {
                                    JsonArray _vals = metavalue.getAsJsonArray();
                                    ArrayList<String> stringsArrayList = new ArrayList<String>();

                                    for (int j = 0; j < _vals.size(); j++) {
                                        // Each item must be a primitive, otherwise getAsString
                                        // throws and the outer handler ends the loop.
                                        stringsArrayList.add(_vals.get(j).getAsString());
                                    }
                                    metasstore.value.put(name, stringsArrayList);
                                } else if (metavalue.isJsonPrimitive()) {
                                    try{
                                        metasstore.value.put(name, metavalue.getAsString());
                                    } catch(Exception e){
                                        Log.e("Metas", e.toString());
                                    }
                                } else if (metavalue.isJsonNull()){
                                    // A JSON null is kept as an empty string, so the name is still
                                    // present; an object value matches no branch and is dropped.
                                    metasstore.value.put(name, "");
                                }

                            }
                        }
                    } else if (value.isJsonPrimitive()) {
                        try {
                            metasstore.value.put(entry.getKey(), entry.getValue().getAsString());
                        } catch (Exception e){
                            Log.e("Metas", e.toString());
                        }
                    }
                }
            } catch(Exception e){
                Log.e("Metas", e.toString());
            }
        }

        return metasstore;
    }
}
