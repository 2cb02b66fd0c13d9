/*
 * Drives the exercise audio answer in the reader through the page's native calls, with Robolectric
 * shadows for the recorder and the media player. gtRecord asks for the microphone permission, then
 * opens a dialog whose AudioPlayerControl records to a temporary file. Saving moves that take to
 * the answer file for the user, page and question, and gtDeleteRecord removes it. The reader and
 * its web view come from UserInputsJobsTest, whose static harness h is closed after each test.
 * Each play or record step relies on media info registered beforehand for the exact file path, and
 * time moves only when the main looper is idled.
 */
package com.talmelin.core.ui.reader;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.userinputs.UserInputsJobsTest;
import com.talmelin.core.models.exercise.AudioResponseExercise;
import com.talmelin.core.utils.audiolib.AudioPlayerControl;
import com.talmelin.core.utils.audiolib.AudioRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** An exercise's audio answer is recorded to a file, played back, saved and deleted from the page. */
@RunWith(RobolectricTestRunner.class)
public class AudioAnswerJobTest {
    @After
    public void tearDown() {
        // The harness is a static field of UserInputsJobsTest set by openReader, so it is closed
        // here even when the test fails.
        UserInputsJobsTest.h.close();
    }

    @Test
    public void answerIsRecordedPlayedSavedAndDeleted() throws Exception {
        ReaderActivity a = UserInputsJobsTest.openReader();
        GtWebView wv = UserInputsJobsTest.pageLoaded(a);
        // A microphone is declared on the shadowed package manager before the record call.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // The answer path is built from the logged user id, the page file and the question id, the
        // same question id the page sends.
        File saved = new File(ContentManager.getInstance().buildAudioPath(
                AudioResponseExercise.getFilename(UsersManager.getInstance().getUserId(), "page1.html", "q1")));
        // No answer saved yet: Robolectric's player needs media info even for a missing file; 0 ms as a real one reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(0, 0));

        // The page's record button: the microphone permission is asked first.
        UserInputsJobsTest.callNative(wv, "{\"method\":\"gtRecord\",\"params\":{\"exerciceID\":\"q1\"}}");
        // The first gtRecord only requests RECORD_AUDIO; the dialog appears after the grant is set
        // and the permission result callback is called by hand.
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO);
        a.onRequestPermissionsResult(1, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        AudioPlayerControl player = dialog.findViewById(R.id.playerControl);
        View save = dialog.findViewById(R.id.saveRecord);
        // Save stays disabled until a recording has started.
        assertFalse(save.isEnabled());

        player.findViewById(R.id.btRecord).performClick();
        // The recorder is read from AudioRecorder's private mediaRecorder field by reflection so
        // its shadow state can be checked.
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(AudioRecorder.getInstance(), "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(AudioPlayerControl.AUDIO_FILE_TMP_PATH, mic.getOutputPath());
        // 300000 ms caps a take at five minutes.
        assertEquals(300000, mic.getMaxDuration());
        assertTrue(save.isEnabled());
        // Robolectric's recorder writes nothing: the test writes what the microphone would have, a 3 s take.
        File take = new File(AudioPlayerControl.AUDIO_FILE_TMP_PATH);
        Files.write(take.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Three seconds of main looper time pass before the second click stops the take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.findViewById(R.id.btRecord).performClick();
        // The second record click releases the recorder, and the end time shows the registered
        // 3000 ms as 00:03.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.textEndTime)).getText().toString());

        // The take plays back, then is saved as the question's answer.
        player.findViewById(R.id.btPlay).performClick();
        assertTrue(player.isPlaying());
        // Delete asked and declined: playing again moves the time on.
        player.findViewById(R.id.btDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        player.findViewById(R.id.btPlay).performClick();
        // After 1.5 s of looper time, the current time label reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", ((TextView) player.findViewById(R.id.textTime)).getText().toString());
        save.performClick();
        // Saving removes the temporary take and leaves its exact bytes in the answer file; the
        // page is then asked for the open question's id through evaluated JavaScript.
        assertFalse(take.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
        assertEquals("getOpenQuestionExerciseID()", shadowOf(wv).getLastEvaluatedJavascript());

        // Reopened on the saved answer: it plays, then a new take is recorded over it once confirmed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        UserInputsJobsTest.callNative(wv, "{\"method\":\"gtRecord\",\"params\":{\"exerciceID\":\"q1\"}}");
        player = ShadowDialog.getLatestDialog().findViewById(R.id.playerControl);
        player.findViewById(R.id.btPlay).performClick();
        assertTrue(player.isPlaying());
        // Recording over a saved answer asks for confirmation first; after the positive button and
        // a second of looper time, the control is recording.
        player.findViewById(R.id.btRecord).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isRecording());

        // The page's delete button, confirmed, deletes the saved answer.
        UserInputsJobsTest.callNative(wv, "{\"method\":\"gtDeleteRecord\",\"params\":{\"exerciceID\":\"q1\"}}");
        // The page's delete also asks for confirmation; idling the looper lets the deletion run
        // before the file is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
    }
}
