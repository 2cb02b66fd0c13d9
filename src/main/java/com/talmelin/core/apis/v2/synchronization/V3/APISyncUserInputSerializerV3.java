/*
 * A Gson serializer that writes any UserInput in the third-version sync format. serialize first
 * builds the common fields shared by every input, then picks a type-specific helper by the input's
 * exact runtime class. The helper tags the JSON with its type name, may overwrite common fields,
 * and returns an options object that is nested under "options". UserInputV3Converter reads the
 * same shape back.
 */
package com.talmelin.core.apis.v2.synchronization.V3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class APISyncUserInputSerializerV3 implements JsonSerializer<UserInput> {
    /**
     * Keyed by exact class, so a subclass of one of these types finds no helper and is written
     * with only the common fields and no type or options.
     */
    private static HashMap<Type, IUserInputSerializer> mSerializers =  new HashMap<>();
    static {
        mSerializers.put(Bookmark.class, new BookmarkSerializer());
        mSerializers.put(Highlight.class, new HighlightSerializer());
        mSerializers.put(Note.class, new NoteSerializer());
        mSerializers.put(Exercise.class, new ExerciseSerializer());
    }

    /**
     * Writes the type tag into json, may overwrite members already there, and returns the options
     * object to nest, or null for none.
     */
    interface IUserInputSerializer<T> {
        JsonObject serializeOptions(JsonObject json, T obj);
    }

    static class BookmarkSerializer implements IUserInputSerializer<Bookmark> {
        @Override
        public JsonObject serializeOptions(JsonObject json, Bookmark bookmark) {
            // Overwrites the deleted value set by toBaseJson: a bookmark is always sent as not
            // deleted, and its real state moves into options.enabled as the inverse. A removed
            // bookmark goes out as deleted false with enabled false.
            json.addProperty("type", "bookmark");
            json.addProperty("deleted", false);

            JsonObject options = new JsonObject();
            options.addProperty("enabled", !bookmark.isDeleted());

            return options;
        }
    }

    static class HighlightSerializer implements IUserInputSerializer<Highlight> {
        @Override
        public JsonObject serializeOptions(JsonObject json, Highlight highlight) {
            json.addProperty("type", "highlight");
            JsonObject options = new JsonObject();

            options.addProperty("selectedText", highlight.getSelectedText());
            // Integer.toHexString gives the two's-complement hex without padding, so 0xFFFF0000
            // becomes "#ffff0000", while 0x00FF00 becomes "#ff00".
            options.addProperty("color", "#" + Integer.toHexString(highlight.getColor()));
            // Turns Java escape sequences in the stored data, such as \" or \n, back into the
            // characters they stand for before sending.
            options.addProperty("serializedData", StringEscapeUtils.unescapeJava(highlight.getSerializedData()));

            return options;
        }
    }

    static class NoteSerializer implements IUserInputSerializer<Note> {
        @Override
        public JsonObject serializeOptions(JsonObject json, Note note) {
            json.addProperty("type", "note");
            JsonObject options = new JsonObject();

            options.addProperty("selectedText", note.getSelectedText());
            options.addProperty("color", "#" + Integer.toHexString(note.getColor()));
            options.addProperty("serializedData", StringEscapeUtils.unescapeJava(note.getSerializedData()));
            options.addProperty("noteText", note.getText());
            options.addProperty("highlightId", note.getHighlightId());

            return options;
        }
    }

    static class ExerciseSerializer implements IUserInputSerializer<Exercise> {
        @Override
        public JsonObject serializeOptions(JsonObject json, Exercise exercise) {
            json.addProperty("type", "exercise");
            JsonObject options = new JsonObject();

            options.addProperty("exerciseId", exercise.getFid());
            options.addProperty("score", exercise.getScore());
            // The stored questions string is parsed into a JSON tree so it nests as structure
            // rather than as a quoted string; malformed JSON makes the parser throw a
            // JsonSyntaxException and the whole serialization fails.
            options.add("questions", new JsonParser().parse(exercise.getQuestions()));
            options.addProperty("currentQuestion", exercise.getCurrentQuestion());
            options.addProperty("submitted", exercise.isSubmitted());
            options.addProperty("scoreType", exercise.getScoreType());
            options.addProperty("nbQuestions", exercise.getCountQuestions());
            options.addProperty("scorePerc", exercise.getScorePerc());
            options.addProperty("attemptsRemaining", exercise.getAttemptsRemaining());
            options.addProperty("difficulty", exercise.getDifficulty());

            return options;
        }
    }


    /**
     * Gson calls this for each UserInput once the serializer is registered for that type.
     */
    @Override
    public JsonElement serialize(UserInput input, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = toBaseJson(input);

        // The helper is raw-typed, so the input is passed on unchecked; the map's class keys
        // ensure each helper receives its own type.
        IUserInputSerializer serializer = mSerializers.get(input.getClass());
        if(serializer != null) {
            // The helper runs after toBaseJson, so its changes to common fields win.
            JsonObject options = serializer.serializeOptions(json, input);
            if(options != null)
                json.add("options", options);
        }

        return json;
    }

    /**
     * Fields every input carries whatever its type. JsonObject.addProperty stores a null value as
     * JSON null, so missing values still appear as keys.
     */
    private JsonObject toBaseJson(UserInput input) {
        JsonObject json = new JsonObject();
        /* Add mandatory attributes */
        json.addProperty("$created_at", input.getCreatedAt());
        json.addProperty("version", input.getVersion());
        json.addProperty("id", input.getId());
        json.addProperty("userDate", input.getUserDate());
        json.addProperty("userId", input.getUserId());
        json.addProperty("appId", input.getAppId());
        json.addProperty("sharingId", input.getSharingId());
        json.addProperty("pageId", input.getPageId());
        json.addProperty("pageTitle", input.getPageTitle());
        json.addProperty("contentVersion", input.getContentVersion());
        json.addProperty("deleted", input.isDeleted());

        return json;
    }
}
