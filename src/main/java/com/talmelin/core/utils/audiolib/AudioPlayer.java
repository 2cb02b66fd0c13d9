package com.talmelin.core.utils.audiolib;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Audio player.
 */
public class AudioPlayer implements IAudioPlayer {



	/** Instance */
	private static AudioPlayer instance;
	
	/** Media player */
	private MediaPlayer mediaPlayer;

	/** On completion listener */
	private OnCompletionListener completionListener;

	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}



	private void notifyCompletion(MediaPlayer mediaPlayer) {
		// No null check: completion before setOnCompletionListener is called would throw.
		completionListener.onCompletion();
	}

	/**
	 * Creates a new audio player for the given file and keeps it as the current instance
	 * @return
	 */
	public static AudioPlayer getInstance(String path) {
		// Each call replaces the shared instance with a new player for the path; the previous
		// MediaPlayer is released first.
		if (instance != null && instance.mediaPlayer != null) {
			instance.mediaPlayer.release();
		}
		instance = new AudioPlayer(path);

		return instance;
	}

	/**
	 * Constructor
	 */
	public AudioPlayer(String path) {
		initMediaPlayer(path);
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public boolean getLoop() {
		return mediaPlayer.isLooping();
	}

	@Override
	public void initMediaPlayer(String path) {

		mediaPlayer = new MediaPlayer();

		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Registered after prepare so completion is forwarded to whichever listener is set at that
		// moment.
		mediaPlayer.setOnCompletionListener(mediaPlayer -> notifyCompletion(mediaPlayer));
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void playPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	@Override
	public void seek(int ms) {
		mediaPlayer.seekTo(ms);
	}

	@Override
	public void setLoop(boolean loop) {
		mediaPlayer.setLooping(loop);
	}

	@Override
	public void stop() {

		// Only a playing player is stopped and reset; when paused, nothing is reset. A reset player
		// reports not playing until initMediaPlayer (or getInstance) loads a file again.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}

	/**
	 * Listener triggered when the player has finished playing the audio
	 */
	public interface OnCompletionListener {

		/**
		 * Called when the player has finished playing the audio
		 */
		void onCompletion();
	}

}
