package com.talmelin.core.database.core;

import com.talmelin.core.models.exercise.AudioResponseExercise;

import java.util.ArrayList;

/**
 * Exercises are looked up per pref and book; the load-by-ids method is how callers choose between
 * create and update.
 */
@DBInterface(category = "AudioResponseExercise")
public interface IDatabaseAudioResponseExercise {

    /**
     * Find an existing AudioResponseExercise. Used to know if updating or create a new one.
     *
     * @param bookId bookId
     * @param exerciseID exerciseID
     * @return AudioResponseExercise in DB
     */
    AudioResponseExercise loadAudioResponseExerciseByUserAndIds(String pref, String bookId, String exerciseID);

    /**
     * Create or update an AudioResponseExercises object to the db
     *
     * @param audioResponseExercise AudioResponseExercise
     * @return success of operation
     */
    boolean saveAudioResponseExercise(String pref, AudioResponseExercise audioResponseExercise);

    /**
     * Load the user's AudioResponseExercises
     *
     * @return return the user's AudioResponseExercises
     */
    ArrayList<AudioResponseExercise> getAudioResponseExercisesByUserAndBook(String pref, String bookId);

    /**
     * Delete a user's AudioResponseExercise
     *
     * @param bookId bookId
     */
    void deleteAudioResponseExercisesByUserAndBook(String pref, String bookId);
}
