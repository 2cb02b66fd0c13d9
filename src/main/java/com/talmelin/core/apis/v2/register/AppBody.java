/*
 * Describes an app by id and type with its list of conditions, and turns it into JSON and back
 * with Gson through create and toString, which mirror each other.
 */
package com.talmelin.core.apis.v2.register;

import com.google.gson.Gson;
import com.talmelin.core.apis.v2.user.Condition;

import java.util.ArrayList;

public class AppBody {
    public String id;
    public String type;
    public ArrayList<Condition> conditions = new ArrayList<>();

    public AppBody(String id, String type) {
        this.id = id;
        this.type = type;
    }


    //------// Static functions //------//
    public static AppBody create(String jsonData) {
        // AppBody has no no-argument constructor, so Gson builds it without running field
        // initializers and conditions is null, not empty, when the JSON lacks it.
        return new Gson().fromJson(jsonData, AppBody.class);
    }


    //------// Override //------//
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
