package com.talmelin.core.utils.audiolib;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone (AAC in MPEG-4) into AudioPlayerControl.AUDIO_FILE_TMP_PATH; one recorder
 * for the whole app.
 */
public class AudioRecorder {
    /**
     * Creation is lazy and not synchronized, so use it from one thread.
     */
    private static AudioRecorder instance;

    private MediaRecorder mediaRecorder;
    private OnInfoListener infoListener;
    private boolean recording;

    /** Told when a recording starts. */
    public interface AudioRecorderListener {
        void onStartRecording();
    }

    /** Told of the recorder's infos (what: a MediaRecorder.MEDIA_RECORDER_INFO_* code). */
    public interface OnInfoListener {
        void onInfo(MediaRecorder recorder, int what);
    }

    /** Told when the recording was deleted. */
    public interface DeleteRecorderListener {
        void onDeleteRecording();
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /** Told of the recorder's infos, MEDIA_RECORDER_INFO_MAX_DURATION_REACHED among them. */
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts recording; the recorder stops by itself after maxDurationMs. */
    public void record(int maxDurationMs) {
        // Releases any running recorder first so two never write the same file.
        stop();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, file, then prepare. Setting the
        // encoder before the format throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioPlayerControl.AUDIO_FILE_TMP_PATH);
        // Zero or a negative value means no limit.
        mediaRecorder.setMaxDuration(maxDurationMs);
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                // The recorder stops by itself but is not released; the next stop() or record()
                // releases it.
                recording = false;
            }
            if (infoListener != null) {
                infoListener.onInfo(mr, what);
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (IOException | IllegalStateException e) {
            Log.e("AudioRecorder", "cannot record", e);
            // After a failure nothing is held and isRecording stays false.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped at once after start: no valid audio was written
            Log.e("AudioRecorder", "stop", e);
        }
        // Release runs even when stop() threw, so the native recorder is always freed.
        mediaRecorder.release();
        mediaRecorder = null;
        recording = false;
    }
}
