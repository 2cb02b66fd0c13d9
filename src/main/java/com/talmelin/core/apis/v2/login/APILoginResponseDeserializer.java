/*
 * Turns a login reply JSON object into an APILoginResponseV2 by hand, as a Gson JsonDeserializer.
 * deserialize copies each top-level key only when it is present. It builds institutions and apps
 * through parseInstitution and parseApp, and parseApp in turn uses parseCondition. Workspaces are
 * handed back to the Gson context, so whatever is registered for Workspace applies.
 */
package com.talmelin.core.apis.v2.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talmelin.core.apis.v2.user.App;
import com.talmelin.core.apis.v2.user.Condition;
import com.talmelin.core.models.Institution;
import com.talmelin.core.models.workspace.workspaces.Workspace;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class APILoginResponseDeserializer implements JsonDeserializer<APILoginResponseV2> {

    /**
     * This requires id, type, session and a conditions array. A missing key makes get or
     * getAsJsonArray return null, so the call throws and aborts the whole deserialize.
     */
    private App parseApp(JsonObject appJsonObject) {
        App app = new App();

        app.id = appJsonObject.get("id").getAsString();
        app.type = appJsonObject.get("type").getAsString();
        app.session = appJsonObject.get("session").getAsString();

        // A fresh list replaces whatever App started with, so conditions holds exactly the parsed
        // entries in array order, or stays empty for an empty array.
        app.conditions = new ArrayList<>();
        JsonArray conditionsJsonArray = appJsonObject.getAsJsonArray("conditions");
        for (int i = 0; i < conditionsJsonArray.size(); i++) {
            app.conditions.add(parseCondition(conditionsJsonArray.get(i).getAsJsonObject()));
        }

        return app;
    }

    private Condition parseCondition(JsonObject conditionJsonObject) {
        return new Condition(conditionJsonObject);
    }

    /**
     * This follows the same strict pattern as parseApp: id, role, session and groups must all be
     * present, and each groups entry is copied as a plain string.
     */
    private Institution parseInstitution(JsonObject institutionJsonObject) {
        Institution institution = new Institution();

        institution.id = institutionJsonObject.get("id").getAsString();
        institution.role = institutionJsonObject.get("role").getAsString();
        institution.session= institutionJsonObject.get("session").getAsString();

        institution.groups = new ArrayList<>();
        JsonArray groupsJsonArray = institutionJsonObject.getAsJsonArray("groups");
        for (int i = 0; i < groupsJsonArray.size(); i++) {
            institution.groups.add(groupsJsonArray.get(i).getAsString());
        }

        return institution;
    }

    @Override
    public APILoginResponseV2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        APILoginResponseV2 response = new APILoginResponseV2();

        // id may be a number or text. A value that getAsInt accepts, such as 17 or "17", fills id.
        // Text such as "u-17" fails and goes to new_id, leaving id null. If id is absent,
        // elementId is null and the fallback throws too.
        JsonElement elementId = jsonObject.get("id");
        try {
            // Try to parse id to Integer
            response.id = elementId.getAsInt();
        } catch(Exception e) {
            // Fallback on new_id as String
            response.new_id = elementId.getAsString();
        }

        // Each optional scalar is copied only when its key exists, so absent keys keep the field's
        // default instead of overwriting it.
        if(jsonObject.has("token")) {
            response.token = jsonObject.get("token").getAsString();
        }

        if(jsonObject.has("firstname")) {
            response.firstname = jsonObject.get("firstname").getAsString();
        }

        if(jsonObject.has("lastname")) {
            response.lastname = jsonObject.get("lastname").getAsString();
        }

        if(jsonObject.has("username")) {
            response.username = jsonObject.get("username").getAsString();
        }

        if(jsonObject.has("role")) {
            response.role = jsonObject.get("role").getAsInt();
        }

        if(jsonObject.has("session")) {
            response.session = jsonObject.get("session").getAsString();
        }

        if(jsonObject.has("email")) {
            response.email = jsonObject.get("email").getAsString();
        }

        // editor_id is normalised to text. Numeric 42 becomes "42" through Integer.toString, and a
        // value such as "ed-42" fails getAsInt and is kept as given.
        if(jsonObject.has("editor_id")) {
            try {
                response.editor_id = Integer.toString(jsonObject.get("editor_id").getAsInt());
            } catch(Exception e) {
                response.editor_id = jsonObject.get("editor_id").getAsString();
            }
        }

        if(jsonObject.has("identity")) {
            response.identity = jsonObject.get("identity").getAsString();
        }

        if(jsonObject.has("institution_id")) {
            response.institution_id = jsonObject.get("institution_id").getAsString();
        }

        if(jsonObject.has("workspace_id")) {
            response.workspace_id = jsonObject.get("workspace_id").getAsString();
        }

        // Entries are appended to the institutions list the response holds from APILoginResponse,
        // and each array element must be an object.
        if(jsonObject.has("institutions")) {
            JsonArray institutionsJsonArray = jsonObject.getAsJsonArray("institutions");
            for (int i = 0; i < institutionsJsonArray.size(); i++) {
                response.institutions.add(parseInstitution(institutionsJsonArray.get(i).getAsJsonObject()));
            }
        }

        // Apps are appended to the apps list from APILoginResponse in array order, each one built
        // strictly by parseApp.
        if(jsonObject.has("apps")) {
            JsonArray appsJsonArray = jsonObject.getAsJsonArray("apps");
            for (int i = 0; i < appsJsonArray.size(); i++) {
                response.apps.add(parseApp(appsJsonArray.get(i).getAsJsonObject()));
            }
        }

        if(jsonObject.has("avatar")) {
            response.avatar = jsonObject.get("avatar").getAsString();
        }

        if(jsonObject.has("watermark")) {
            response.watermark = jsonObject.get("watermark").getAsString();
        }

        // Unlike institutions and apps, each workspace goes through context.deserialize, and the
        // results are appended to the list that APILoginResponseV2 starts as empty.
        if(jsonObject.has("workspaces")) {
            JsonArray workspacesJsonArray = jsonObject.getAsJsonArray("workspaces");
            for (int i = 0; i < workspacesJsonArray.size(); i++) {
                response.workspaces.add(context.deserialize(workspacesJsonArray.get(i), Workspace.class));
            }
        }

        return response;
    }
}
