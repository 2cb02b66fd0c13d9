/*
 * Turns third-version sync JSON objects back into the app's UserInput types, mirroring the
 * serializer. convert looks up a converter by the type string; each converter creates the concrete
 * input, fills the common fields through initUserInput, then copies its own options. An unknown
 * type gives null, which callers must handle.
 */
package com.talmelin.core.apis.v2.synchronization.V3;

import com.google.gson.Gson;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.utils.ColorUtils;

import java.util.HashMap;

public class UserInputV3Converter {

    /**
     * Keys must match the type tags the serializer writes.
     */
    private static HashMap<String, IUserInputV3Converter>   mConverters =  new HashMap<>();

    static {
        mConverters.put("bookmark", new BookmarkV3Converter());
        mConverters.put("highlight", new HighlightV3Converter());
        mConverters.put("note", new NoteV3Converter());
        mConverters.put("exercise", new ExerciseV3Converter());
    }

    private interface IUserInputV3Converter<T extends UserInput> {
        T toUserInput(UserInputV3 userInputV3);
    }

    /**
     * Requires options and options.enabled to be present; unboxing a null enabled throws.
     */
    static class BookmarkV3Converter implements IUserInputV3Converter<Bookmark> {

        @Override
        public Bookmark toUserInput(UserInputV3 userInputV3) {
            Bookmark bookmark = new Bookmark();
            initUserInput(bookmark, userInputV3);
            // Runs after initUserInput, so the inverted enabled flag replaces the deleted value
            // copied from the top level. enabled true gives deleted false.
            bookmark.setDeleted(!userInputV3.options.enabled);

            return bookmark;
        }
    }

    static class HighlightV3Converter implements IUserInputV3Converter<Highlight> {
        @Override
        public Highlight toUserInput(UserInputV3 userInputV3) {
            Highlight highlight = new Highlight();
            initUserInput(highlight, userInputV3);

            highlight.setSelectedText(userInputV3.options.selectedText);
            // Reverses the serializer's "#" plus hex form into the stored int.
            highlight.setColor(ColorUtils.parse(userInputV3.options.color));
            highlight.setSerializedData(userInputV3.options.serializedData);

            return highlight;
        }
    }

    static class NoteV3Converter implements IUserInputV3Converter<Note> {
        @Override
        public Note toUserInput(UserInputV3 userInputV3) {
            Note note = new Note();
            initUserInput(note, userInputV3);

            note.setSelectedText(userInputV3.options.selectedText);
            note.setColor(ColorUtils.parse(userInputV3.options.color));
            note.setSerializedData(userInputV3.options.serializedData);
            note.setText(userInputV3.options.noteText);
            note.setHighlightId(userInputV3.options.highlightId);

            return note;
        }
    }

    /**
     * Needs options with submitted present; a null submitted throws during the cast.
     */
    static class ExerciseV3Converter implements IUserInputV3Converter<Exercise> {
        @Override
        public Exercise toUserInput(UserInputV3 userInputV3) {
            Exercise exercise = new Exercise(2);
            initUserInput(exercise, userInputV3);

            exercise.setFid(userInputV3.options.exerciseId);
            exercise.setScore(userInputV3.options.score);

            Gson gson = new Gson();
            // Gson reads the questions as plain maps and lists; writing them back to a string
            // restores the form the serializer parses.
            String questions = gson.toJson(userInputV3.options.questions);
            exercise.setQuestions(questions);

            exercise.setCurrentQuestion(userInputV3.options.currentQuestion);

            // A numeric submitted counts as true only when equal to 1; Gson reads untyped numbers
            // as Double, so 1 becomes 1.0 and 0 gives false.
            if(userInputV3.options.submitted instanceof Boolean) {
                exercise.setSubmitted((Boolean) userInputV3.options.submitted);
            }
            else
                exercise.setSubmitted((double)userInputV3.options.submitted == 1);

            exercise.setScoreType(userInputV3.options.scoreType);
            exercise.setScorePerc(userInputV3.options.scorePerc);

            return exercise;
        }
    }

    /**
     * Copies the fields every type shares; userDate and deleted must be present, since unboxing
     * null throws.
     */
    public static void initUserInput(UserInput userInput, UserInputV3 userInputV3) {
        userInput.setId(userInputV3.id);
        userInput.setAppId(userInputV3.appId);
        userInput.setSharingId(userInputV3.sharingId);
        userInput.setPageId(userInputV3.pageId);
        userInput.setPageTitle(userInputV3.pageTitle);
        userInput.setVersion(userInputV3.version);
        userInput.setContentVersion(userInputV3.contentVersion);
        userInput.setCreatedAt(userInputV3.$created_at);
        userInput.setUpdatedAt(userInputV3.$updated_at);
        // The Double is truncated toward zero, so 1500.9 becomes 1500.
        userInput.setUserDate(userInputV3.userDate.longValue());

        if(userInputV3.deleted instanceof Boolean) {
            userInput.setDeleted((Boolean) userInputV3.deleted);
        }
        else {
            // Same numeric rule as submitted: only 1 means deleted, and a value that is neither a
            // Boolean nor a number throws a ClassCastException.
            userInput.setDeleted((double) userInputV3.deleted == 1);
        }
    }

    /**
     * userInputV3 and its type must be non-null; an unknown type gives null and no exception.
     */
    public static UserInput convert(UserInputV3 userInputV3) {
        UserInput userInput = null;
        IUserInputV3Converter converter = mConverters.get(userInputV3.type);

        if(converter != null) {
            userInput = converter.toUserInput(userInputV3);
        }

        return userInput;
    }

}
