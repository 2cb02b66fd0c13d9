/*
 * Models one kind of condition, such as terms, as a currently accepted version plus a list of
 * accepted versions. It is built either from the server's terms config or from a JSON object. The
 * config path makes one timestamped entry from the server's version and URL and uses that same
 * object as both current and the only list element. The JSON path copies only the members that are
 * present.
 */
package com.talmelin.core.apis.v2.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talmelin.core.config.v4.app.ConfigAppTermsAndConditions;

import java.util.ArrayList;

public class Condition {

   public Condition(ConfigAppTermsAndConditions server) {
       type = "terms";
       current = new AcceptedCondition(server.version, server.url);
       list.add(current);
   }

    /**
     * Needs a type member. current stays null when it is absent. list is replaced with a fresh
     * empty list, so a missing list member leaves it empty.
     */
    public Condition(JsonObject jsonObject) {
        type = jsonObject.get("type").getAsString();
        if (jsonObject.has("current")) {
            current = readAcceptedCondition(jsonObject.get("current").getAsJsonObject());
        }
        list = new ArrayList<>();

        if (jsonObject.has("list")) {
            JsonArray array = jsonObject.getAsJsonArray("list");
            for (int i = 0; i < array.size(); i++) {
                list.add(readAcceptedCondition(array.get(i).getAsJsonObject()));
            }
        }
    }

    /**
     * A missing version, url or date leaves that field null. date is read as a double and cut to a
     * long, so 1.5E12 becomes 1500000000000.
     */
    private AcceptedCondition readAcceptedCondition(JsonObject source) {
        AcceptedCondition condition = new AcceptedCondition();

        if (source.has("version")) {
            condition.version = source.get("version").getAsInt();
        }

        if (source.has("url")) {
            condition.url = source.get("url").getAsString();
        }

        if (source.has("date")) {
            condition.date = (long) source.get("date").getAsDouble();
        }
        return condition;
    }

    public String type;
    public AcceptedCondition current;
    public ArrayList<AcceptedCondition> list = new ArrayList<>();

    public AcceptedCondition getLastVersionAccepted() {
        return current;
    }

}
