/*
 * Upgrades an on-device Realm database schema from the version it was written with to the current
 * one, changing classes and fields and rewriting existing rows through the dynamic Realm API. The
 * migrate method is a chain of version tests: each block applies one step, advances the local
 * version counter and so falls into the next block, which is why the blocks must stay in ascending
 * order. Data rewrites go through transform calls, each running one private static helper on every
 * existing object of a class. Helpers may create, query or delete other objects in the same
 * DynamicRealm, so each depends on which fields exist at the moment its transform runs.
 */
package com.talmelin.core.database.realm;

import android.util.Log;

import com.google.gson.Gson;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.userinputs.RangySerializedData;
import com.talmelin.core.utils.StringUtils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmFieldType;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Realm database migration
 */
public class DatabaseMigrationRealm implements RealmMigration {


    /**
     * Uses oldVersion as a cursor that each block moves forward; newVersion is not read, so the
     * final schema is whatever the last reached block leaves. A database already past a step skips
     * every block whose test does not match.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Moves the fields that Bookmark, Note and Highlight share into a separate UserInput class
        // that each of them links to.
        if (oldVersion == 0) {
            schema.create("UserInput").addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("user", String.class)
                    .addField("pageId", String.class)
                    .addField("path", String.class)
                    .addField("deleted", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("date", Long.class, FieldAttribute.REQUIRED);

            // Order matters here: the link field is added first, then the transform copies the old
            // flat values into a new UserInput, and only then are the old fields removed; removing
            // them earlier would drop the values the transform reads.
            schema.get("Bookmark").addRealmObjectField("userInput", schema.get("UserInput")).transform(
                    (DynamicRealmObject obj) -> migrateBookmarkUserInput(realm, obj))
                    .removeField("id").removeField("user").removeField("pageId")
                    .removeField("path").removeField("deleted").removeField("date");

            schema.get("Note").addRealmObjectField("userInput", schema.get("UserInput")).transform(
                    (DynamicRealmObject obj) -> migrateNoteUserInput(realm, obj))
                    .removeField("id").removeField("user").removeField("pageId")
                    .removeField("path").removeField("deleted").removeField("date");

            // Highlight keeps its path column, unlike Bookmark and Note, so path is left out of
            // the removals here.
            schema.get("Highlight").addRealmObjectField("userInput", schema.get("UserInput")).transform(
                    (DynamicRealmObject obj) -> migrateHighlightUserInput(realm, obj))
                    .removeField("id").removeField("user").removeField("pageId")
                    .removeField("deleted").removeField("date");

            // Incrementing instead of returning lets the next test match, so a version 0 database
            // runs every later step in one call.
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }
        if (oldVersion == 1) {
            // The installed column is required, so every existing book is given an explicit false
            // by initBookInstalledFlag.
            schema.get("RealmBook").addField("installed", Boolean.class, FieldAttribute.REQUIRED).transform(
                    obj -> initBookInstalledFlag(obj)
            );
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }
        if (oldVersion == 2) {
            schema.get("RealmBook").addField("lastOpenPage", String.class);
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }
        if (oldVersion == 3) {
            schema.create("RealmAssignmentReport").addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("user", String.class)
                    .addField("report", String.class);
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }

        if(oldVersion == 4){
            // sended and lastUpdateDate use primitive types, which Realm stores as non-nullable
            // columns.
            schema.create("RealmLMSAnswers")
                    .addField("assignment",String.class)
                    .addField("user",String.class)
                    .addField("lo",String.class)
                    .addField("data",String.class)
                    .addField("sended",boolean.class)
                    .addField("lastUpdateDate",long.class);
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }

        if (oldVersion == 5) {
            schema.get("RealmUserInput").removePrimaryKey();
            schema.get("RealmAssignmentReport").removePrimaryKey();
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }
        if (oldVersion == 6) {
            // The contains check means the class is created only when it does not already exist.
            if (!schema.contains("RealmAudioResponseExercise")) {
                schema.create("RealmAudioResponseExercise")
                        .addField("userId", String.class)
                        .addField("pageId", String.class)
                        .addField("exerciseId", String.class)
                        .addField("date", long.class);
            }
            oldVersion++;
            Log.d("database", "migration to database schema " + oldVersion);
        }
        // Several additions are bundled here behind hasField and contains guards, so each applies
        // only where the class or column is absent; the block then sets the version straight to 12
        // instead of stepping by one.
        if (oldVersion == 7) {

            if (!schema.contains("RealmAssignmentEvaluation")) {
                schema.create("RealmAssignmentEvaluation")
                        .addField("id", String.class)
                        .addField("user", String.class)
                        .addField("spentTime", long.class)
                        .addField("status", int.class);
            }

            if (!schema.get("RealmBook").hasField("lastOpenDate")) {
                schema.get("RealmBook").addField("lastOpenDate", Date.class)
                        .addField("installationDate", Date.class);
            }
            if (!schema.get("RealmAPICallHistory").hasField("appStudio_id")) {
                schema.get("RealmAPICallHistory").addField("appStudio_id", String.class);
            }
            // The type of editorId is changed by copying: a temporary string column is filled from
            // the integer value, the old column is dropped and the temporary one takes its name.
            // For example, an editorId of 42 becomes the string "42".
            if (schema.get("RealmAssignment").getFieldType("editorId") != RealmFieldType.STRING) {
                schema.get("RealmAssignment").addField("tmp_convert", String.class).
                        transform(obj -> convertEditorIdToString(obj)).
                        removeField("editorId").renameField("tmp_convert", "editorId");

            }
            if (!schema.get("RealmUserInput").hasField("sharingId")) {
                schema.get("RealmUserInput").addField("sharingId", String.class);
            }
            if (!schema.get("RealmUserInput").hasField("localDate")) {
                schema.get("RealmUserInput").addField("localDate", long.class);
            }
            if (!schema.get("RealmAssignment").hasField("instructions")) {
                schema.get("RealmAssignment").addField("instructions", String.class);
            }
            oldVersion = 12;
        }
        if (oldVersion == 12) {
            // The whole split into RealmBookInstallation is guarded by that class's absence, so
            // where it already exists RealmBook keeps its columns unchanged.
            if (!schema.contains("RealmBookInstallation")) {
                schema.create("RealmBookInstallation")
                        .addField("user", String.class).addField("bookId", String.class)
                        .addField("projectId", String.class).addField("projectVersion", String.class)
                        .addField("installationDate", Date.class)
                        .addField("title", String.class).addField("subtitle", String.class)
                        .addField("description", String.class).addField("authors", String.class)
                        .addField("cover", String.class).addField("format", String.class)
                        .addField("updateInfos", String.class);
                // The transform must run before id, installed and installationDate are removed,
                // because migrateBookInstallation reads all three.
                schema.get("RealmBook")
                        .addField("bookId", String.class).addField("projectId", String.class)
                        .transform(obj -> migrateBookInstallation(realm, obj))
                        .removeField("id").removeField("installed")
                        .removeField("installationDate");
            }
            // Jumps straight to 14.
            oldVersion = 14;
        }
        if (oldVersion == 14) {
            if (!schema.get("RealmBook").hasField("dontShowUpdateMessage")) {
                schema.get("RealmBook").addField("dontShowUpdateMessage", String.class);
            }
            oldVersion += 1;
        }
        if (oldVersion == 15) {
            if (!schema.get("RealmUserInput").hasField("moduleVersion")) {
                schema.get("RealmUserInput").addField("moduleVersion", String.class);
            }
            oldVersion += 1;
        }
        if (oldVersion == 16) {
            if (!schema.get("RealmUserCredentials").hasField("avatar")) {
                schema.get("RealmUserCredentials").addField("avatar", String.class);
            }
            if (!schema.get("RealmUserCredentials").hasField("email")) {
                schema.get("RealmUserCredentials").addField("email", String.class);
            }
            oldVersion += 1;
        }
        if (oldVersion == 17) {
            if (!schema.get("RealmBookInstallation").hasField("exportDate")) {
                schema.get("RealmBookInstallation").addField("exportDate", Date.class);
            }
            oldVersion += 1;
        }
        if (oldVersion == 18) {
            // This step is guarded on moduleVersion, which the version 15 step adds. The renames
            // come before the transform because initUserInputMetadata reads userDate, the new name
            // of localDate.
            if (schema.get("RealmUserInput").hasField("moduleVersion")) {
                schema.get("RealmUserInput").renameField("moduleVersion", "contentVersion")
                        .renameField("date", "updatedAt")
                        .renameField("localDate", "userDate")
                        .addField("version", int.class)
                        .addField("createdAt", long.class)
                        .addField("appId", String.class)
                        .addField("pageTitle", String.class)
                        .transform(obj -> initUserInputMetadata(obj))
                        .removeField("path");
                // Bookmark ids are rebuilt from user and pageId, after the RealmUserInput changes
                // above have been applied.
                schema.get("RealmBookmark").transform(obj -> recomputeBookmarkUserInputId(obj));

                // Notes are handled before highlights because mergeHighlightIntoNote reads the
                // highlight's text column, which the next statement renames to selectedText.
                // Transforms run at once, so the highlights it merges and deletes are no longer
                // there when the highlight transform runs.
                schema.get("RealmNote")
                        .addField("selectedText", String.class)
                        .addField("serializedData", String.class)
                        .addField("color", int.class).removeField("drawing").removeField("audio")
                        .transform(obj -> mergeHighlightIntoNote(realm, obj));

                // Highlight ids are rebuilt from user and the old id, the same pair used for the
                // notes merged above.
                schema.get("RealmHighlight").renameField("text", "selectedText").removeField("isNote").
                        transform(obj -> recomputeHighlightUserInputId(obj));

                // fid becomes exerciseId, and migrateExerciseScore fills scorePerc from the old
                // score and scoreType.
                schema.get("RealmExercise").renameField("fid", "exerciseId")
                        .addField("scorePerc", double.class)
                        .addField("nbQuestions", int.class)
                        .addField("attemptsRemaining", int.class)
                        .addField("difficulty", int.class)
                        .transform(obj -> migrateExerciseScore(obj));
            }
            oldVersion += 1;
        }
        if (oldVersion == 19) {
            if (!schema.get("RealmUser").hasField("lastUserContentInfosDateSync")) {
                // Every existing user starts with lastUserContentInfosDateSync set to 0.
                schema.get("RealmUser").addField("lastUserContentInfosDateSync", long.class).transform(obj -> initUserContentSyncDate(obj));
            }
            if (!schema.get("RealmBook").hasField("updatedAt")) {
                // initBookAssignmentFields reads lastOpenDate, user and bookId, which the earlier
                // steps added.
                schema.get("RealmBook").addField("updatedAt", long.class)
                        .addField("lastOpenPageTitle", String.class)
                        .addField("assignmentId", String.class)
                        .transform(obj -> initBookAssignmentFields(realm, obj));
            }

            // Created without a contains guard, unlike most earlier steps, so this step expects
            // the class to be absent.
            schema.create("RealmBookAccessibility")
                    .addField("updatedAt", long.class)
                    .addField("userId", String.class)
                    .addField("sharingId", String.class)
                    .addField("contrastName", String.class)
                    .addField("contrastBackgroundColor", String.class)
                    .addField("contrastFontColor", String.class)
                    .addField("fontName", String.class)
                    .addField("fontSize", int.class)
                    .addField("soundPower", double.class)
                    .addField("speechRate", double.class);

            oldVersion += 1;
        }
        if (oldVersion == 20) {
            // Drops the two contrast colour columns, adds altMediaEnabled and maps the contrast
            // name clear to default.
            schema.get("RealmBookAccessibility")
                    .removeField("contrastBackgroundColor")
                    .removeField("contrastFontColor")
                    .addField("altMediaEnabled", boolean.class)
                    .transform(obj -> renameClearContrast(obj));
            oldVersion += 1;
        }
        if (oldVersion == 21) {
            if (!schema.get("RealmBookInstallation").hasField("bookClass")) {
                schema.get("RealmBookInstallation").addField("isbn", String.class)
                        .addField("bookClass", String.class)
                        .addField("bookJson", String.class);
            }
            oldVersion += 1;
        }
        if (oldVersion == 22) {
            // Replaces bookClass and bookJson from the previous step with a single metas column.
            schema.get("RealmBookInstallation").removeField("bookClass")
                    .removeField("bookJson")
                    .addField("metas", String.class);
            oldVersion += 1;
        }
        if (oldVersion == 23) {
            // Adds the two classes used for indexing, one row per book and one per page.
            schema.create("RealmIndexationBook").addField("bookId", String.class)
                    .addField("pageCount", int.class);
            schema.create("RealmIndexationPage").addField("bookId", String.class)
                    .addField("pageId", String.class)
                    .addField("localPath", String.class);
            oldVersion += 1;
        }
        if (oldVersion == 24) {
            schema.get("RealmBookAccessibility").addField("language", String.class);
            oldVersion += 1;
        }
        if (oldVersion == 25) {
            schema.create("RealmInAppPurchase")
                    .addField("user", String.class)
                    .addField("state", int.class)
                    .addField("sku", String.class)
                    .addField("purchaseToken", String.class)
                    .addField("orderId", String.class)
                    .addField("packageName", String.class);
            oldVersion += 1;
        }
        if (oldVersion == 26) {
            schema.get("RealmUserCredentials").addField("watermark", String.class);
            oldVersion += 1;
        }
        // Being the last step, this block does not advance oldVersion, since no later test reads
        // it.
        if (oldVersion == 27) {
            schema.get("RealmUserCredentials").addField("workspace", String.class);
        }
    }

    /**
     * Copies the book's old id into bookId and sets projectId to an empty string. Only books
     * flagged installed get a new RealmBookInstallation row, carrying the user, book id and
     * installation date, with the other string fields set to empty strings.
     */
    private static void migrateBookInstallation(DynamicRealm realm, DynamicRealmObject obj) {
        obj.setString("bookId", obj.getString("id"));
        obj.setString("projectId", "");
        if (obj.getBoolean("installed")) {
            DynamicRealmObject bi = realm.createObject("RealmBookInstallation");
            bi.setString("user", obj.getString("user"));
            bi.setString("projectId", "");
            bi.setString("bookId", obj.getString("id"));
            bi.setString("projectVersion", "");
            bi.setDate("installationDate", obj.getDate("installationDate"));
            bi.setString("title", "");
            bi.setString("subtitle", "");
            bi.setString("description", "");
            bi.setString("authors", "");
            bi.setString("format", "");
            bi.setString("updateInfos", "");
        }
    }

    /**
     * Copies the six shared fields from a flat Bookmark row into a newly created UserInput and
     * links it from the row; the Note and Highlight helpers below repeat the same copy.
     */
    private static void migrateBookmarkUserInput(DynamicRealm realm, DynamicRealmObject obj) {
        DynamicRealmObject userInput = realm.createObject("UserInput");
        userInput.setString("id", obj.getString("id"));
        userInput.setString("user", obj.getString("user"));
        userInput.setString("pageId", obj.getString("pageId"));
        userInput.setString("path", obj.getString("path"));
        userInput.setBoolean("deleted", obj.getBoolean("deleted"));
        userInput.setLong("date", obj.getLong("date"));
        obj.setObject("userInput", userInput);
    }

    private static void migrateNoteUserInput(DynamicRealm realm, DynamicRealmObject obj) {
        DynamicRealmObject userInput = realm.createObject("UserInput");
        userInput.setString("id", obj.getString("id"));
        userInput.setString("user", obj.getString("user"));
        userInput.setString("pageId", obj.getString("pageId"));
        userInput.setString("path", obj.getString("path"));
        userInput.setBoolean("deleted", obj.getBoolean("deleted"));
        userInput.setLong("date", obj.getLong("date"));
        obj.setObject("userInput", userInput);
    }

    /**
     * path is copied into the UserInput even though Highlight keeps its own path column.
     */
    private static void migrateHighlightUserInput(DynamicRealm realm, DynamicRealmObject obj) {
        DynamicRealmObject userInput = realm.createObject("UserInput");
        userInput.setString("id", obj.getString("id"));
        userInput.setString("user", obj.getString("user"));
        userInput.setString("pageId", obj.getString("pageId"));
        userInput.setString("path", obj.getString("path"));
        userInput.setBoolean("deleted", obj.getBoolean("deleted"));
        userInput.setLong("date", obj.getLong("date"));
        obj.setObject("userInput", userInput);
    }

    private static void initBookInstalledFlag(DynamicRealmObject obj) {
        obj.setBoolean("installed", false);
    }

    private static void convertEditorIdToString(DynamicRealmObject obj) {
        // getInt reads the old integer column, and String.valueOf gives its decimal form.
        obj.setString("tmp_convert", String.valueOf(obj.getInt("editorId")));
    }

    /**
     * Initialises the metadata fields added to user inputs.
     *
     * @param obj object
     */
    private static void initUserInputMetadata(DynamicRealmObject obj) {
        // createdAt is taken from userDate, the renamed localDate; appId comes from the running
        // app's configuration, so every migrated input is stamped with the app that performed the
        // migration.
        obj.setLong("createdAt", obj.getLong("userDate"));
        obj.setInt("version", 1);
        obj.setString("pageTitle", "");
        obj.setString("appId", ConfigManager.getInstance().getConfigApp().getAppStudioId());
    }

    private static void recomputeBookmarkUserInputId(DynamicRealmObject obj) {
        DynamicRealmObject userInput = obj.getObject("userInput");
        // The id becomes computeId of user and pageId, so it is derived from the input's owner and
        // page.
        userInput.setString("id", UserInputsManager.computeId(userInput.getString("user"), userInput.getString("pageId")));
    }

    private static void recomputeHighlightUserInputId(DynamicRealmObject obj) {
        DynamicRealmObject userInput = obj.getObject("userInput");
        // Unlike bookmarks, the old id is passed as the second argument, matching the id that
        // mergeHighlightIntoNote gives to merged notes.
        userInput.setString("id", UserInputsManager.computeId(userInput.getString("user"), userInput.getString("id")));
    }

    private static void mergeHighlightIntoNote(DynamicRealm realm, DynamicRealmObject obj) {

        // highlightId on a note refers to the id of the linked highlight's UserInput.
        String highlightId = obj.getString("highlightId");

        // Looks up the highlight through its UserInput link; a note with no matching highlight
        // keeps its new columns at their default values.
        DynamicRealmObject highLight = realm.where("RealmHighlight").equalTo("userInput.id", highlightId).findFirst();

        if (highLight != null) {

            obj.setString("selectedText", highLight.getString("text"));

            DynamicRealmObject userInput = obj.getObject("userInput");
            // The note's new id is computeId of the note's user and the highlight id.
            String id = UserInputsManager.computeId(userInput.getString("user"), highlightId);

            userInput.setString("id", id);

            Gson gson = new Gson();
            // The highlight's serialized JSON is parsed into RangySerializedData, its id is
            // replaced with the note's new id, and the result is written back as the note's
            // serializedData.
            RangySerializedData rangySerializedData = gson.fromJson(highLight.getString("serializedData"), RangySerializedData.class);
            rangySerializedData.id = id;
            obj.setString("serializedData", gson.toJson(rangySerializedData));
            obj.setInt("color", highLight.getInt("color"));

            // The linked UserInput is deleted first, because once the highlight itself is deleted
            // its link can no longer be read.
            highLight.getObject("userInput").deleteFromRealm();

            highLight.deleteFromRealm();
        }
    }

    private static void migrateExerciseScore(DynamicRealmObject obj) {
        DynamicRealmObject userInput = obj.getObject("userInput");
        // The new id combines user, sharingId, pageId, exerciseId and the old id.
        userInput.setString("id", UserInputsManager.computeExerciseId(userInput.getString("user"), userInput.getString("sharingId"), userInput.getString("pageId"), obj.getString("exerciseId"), userInput.getString("id")));

        // A blank scoreType is treated as percent. For example, a blank type with score 75 becomes
        // "percent" with scorePerc 75, while any other type leaves scorePerc at its default of 0.
        if (StringUtils.isBlank(obj.getString("scoreType"))) {
            obj.setString("scoreType", "percent");
        }
        double score = obj.getDouble("score");
        if (obj.getString("scoreType").equals("percent")) {
            obj.setDouble("scorePerc", score);
        }
    }

    private static void initUserContentSyncDate(DynamicRealmObject obj) {
        // Every existing user starts at 0.
        obj.setLong("lastUserContentInfosDateSync", 0);
    }

    private static void initBookAssignmentFields(DynamicRealm realm, DynamicRealmObject obj) {
        Date lastOpenDate = obj.getDate("lastOpenDate");
        // updatedAt takes lastOpenDate in milliseconds, or 0 when the book was never opened.
        obj.setLong("updatedAt", lastOpenDate != null ? lastOpenDate.getTime() : 0);
        obj.setString("lastOpenPageTitle", "");

        // Finds the first assignment with the same user whose moduleId equals the book's bookId;
        // when none matches, assignmentId is an empty string.
        DynamicRealmObject assignment = realm.where("RealmAssignment")
                .equalTo("user", obj.getString("user"))
                .equalTo("moduleId", obj.getString("bookId"))
                .findFirst();
        String assignmentId = assignment == null ? "" : assignment.getString("id");
        obj.setString("assignmentId", assignmentId);
    }

    private static void renameClearContrast(DynamicRealmObject obj) {
        // Only the exact value clear is rewritten; any other contrast name is kept.
        if (obj.getString("contrastName").equals("clear")) {
            obj.setString("contrastName", "default");
        }
    }

}
