package com.talmelin.core.utils.audiolib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.StringUtils;

import java.io.File;

/**
 * Audio player control component.
 */
public class AudioPlayerControl extends LinearLayout {
	/** Temporary audio file used for recordings */
	public static final String AUDIO_FILE_TMP_PATH = ContentManager.getInstance().buildAudioPath("audio_response");
	/** Audio player interface */
	private AudioPlayer audioPlayer = null;
	/** Audio recorder interface */
	private AudioRecorder audioRecorder = null;
	/** Button toggling the loop (cue points) on the seek bar */
	private ImageButton cuePointsButton;
	/** Current time label */
	private TextView currentTimeText;
	/** End time label */
	private TextView endTimeText;
	/** Text speed label */
	private TextView speedText;
	/** The seek bar */
	private AudioSeekBar seekBar;
	/** Context */
	private Context context;
	/** Play button */
	private ImageButton playButton;
	private ImageButton deleteButton;
	/** Recording audio file */
	private String audioPath;
	private ImageButton recordButton;
	/** Audio recorder listener */
	private AudioRecorder.AudioRecorderListener recorderListener;
	/** Delete recorder listener */
	private AudioRecorder.DeleteRecorderListener deleteListener;
	private ImageButton speedDownButton;
	private ImageButton speedUpButton;
	/**
	 * Upper limit for a recording in milliseconds (300000 ms = 5 min), passed to the recorder and
	 * used as the seek bar range while recording.
	 */
	private int maxRecordDuration = 300000;//5 minutes
	/** Progress handler */
	private Handler progressHandler = new Handler();
	/** Progress updater */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Reposts itself every 300 ms until stopProgressUpdates removes it.
			progressHandler.postDelayed(this, 300);
		}
	};
	private float playbackSpeed = 1f;
	/** Record time handler */
	private Handler recordHandler = new Handler();
	/** Record time in seconds */
	private int recordTime;
	/** Record timer */
	private Runnable recordTimer = new Runnable() {

		@Override
		public void run() {
			// Counts whole seconds only; updateProgress turns this into milliseconds, so a 3-tick
			// recording shows 3000 ms.
			recordTime++;
			Log.e("mRecordTime", "" + recordTime);
			recordHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public AudioPlayerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;


		boolean loopPoints = false;
		boolean changeSpeed = false;
		boolean record = false;

		if (attrs != null) {
			// Attributes are read only when inflated from XML; without attrs all three features
			// default to off.
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AudioPlayerControl, 0, 0);

			loopPoints = typedArray.getBoolean(R.styleable.AudioPlayerControl_apc_loopPoints, false);
			changeSpeed = typedArray.getBoolean(R.styleable.AudioPlayerControl_apc_changeSpeed, false);
			record = typedArray.getBoolean(R.styleable.AudioPlayerControl_apc_record, false);


			typedArray.recycle();
		}

		// Inflate layout
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.audioplayer, this);

		// Affect play button
		playButton = findViewById(R.id.btPlay);
		// Listeners are skipped in the layout editor, where the player and recorder are never
		// created.
		if (!isInEditMode()) {
			playButton.setOnClickListener(view -> onPlayClicked(view));
		}

		//Affect delete button
		deleteButton = findViewById(R.id.btDelete);
		if (!isInEditMode()) {
			deleteButton.setOnClickListener(view -> onDeleteClicked(view));
		}

		recordButton = findViewById(R.id.btRecord);
		if(!isInEditMode()){
			recordButton.setOnClickListener(view -> onRecordClicked(view));
		}

		// Affect seek bar
		seekBar = findViewById(R.id.audioSeekBar);
		// Placeholder range until init or updateProgress sets the real duration.
		seekBar.setMax(maxRecordDuration);
		if (!isInEditMode()) {
			seekBar.setOnSeekBarChangeListener(new AudioSeekBar.OnAudioSeekBarChangeListener() {

				private int progress = 0;

				@Override
				public void onBeginLoopChanged(AudioSeekBar seek) {
					Log.d("AudioPlayer", "BeginLoop = " + seek.getBeginLoop() + "s");
				}

				@Override
				public void onEndLoopChanged(AudioSeekBar seek) {
					Log.d("AudioPlayer", "EndLoop = " + seek.getEndLoop() + "s");
				}

				@Override
				public void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser) {
					if (audioPlayer != null && fromUser) {
						audioPlayer.seek(progress);
					}

					this.progress = progress;
				}

				@Override
				public void onStartTrackingTouch(AudioSeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(AudioSeekBar seekBar) {
					Log.i("AudioPlayer", "Seek bar progress:" + this.progress + " / " + seekBar.getMax());
					// Uses the last progress seen, not the bar's value; audioPlayer is not
					// null-checked here, unlike in onProgressChanged.
					audioPlayer.seek(this.progress);
					setPlaybackPosition(this.progress, false);
				}
			});

			seekBar.enableLoopPoints(loopPoints);
		}

		// Get change speed layout
		LinearLayout linearLayoutChangeSpeed = findViewById(R.id.changeSpeed);

		// Affect buttons
		cuePointsButton = findViewById(R.id.btCuePoints);
		if (!isInEditMode()) {
			cuePointsButton.setOnClickListener(view -> onLoopClicked(view));
		}

		// Affect labels
		currentTimeText = findViewById(R.id.textTime);
		endTimeText = findViewById(R.id.textEndTime);
		speedText = findViewById(R.id.textSpeed);

		speedDownButton = findViewById(R.id.btSpeedDown);
		if (!isInEditMode()) {
			speedDownButton.setOnClickListener(view -> onSpeedDownClicked(view));
		}
		speedUpButton = findViewById(R.id.btSpeedUp);
		if (!isInEditMode()) {
			speedUpButton.setOnClickListener(view -> onSpeedUpClicked(view));
		}
		// Hide buttons if necessary
		if (!isInEditMode()) {

			if (!loopPoints) {
				cuePointsButton.setVisibility(View.GONE);
			}

			if (!changeSpeed) {
				linearLayoutChangeSpeed.setVisibility(View.GONE);
			}

			if (!record) {
				recordButton.setVisibility(View.GONE);
			}
		}

		// Starts fully disabled; init enables it only when a recording file already exists.
		setEnabled(false, false);
	}

	/**
	 * Stops the recording
	 */
	private void stopRecording() {

		recordButton.setAnimation(null);
		audioRecorder.stop();
	}

	/**
	 * Checks whether the device has a microphone
	 */
	public boolean hasMicrophone() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Initializes the control
	 *
	 * @param filePath
	 */
	public void init(String filePath) {

		audioPlayer = AudioPlayer.getInstance(filePath);
		audioRecorder = AudioRecorder.getInstance();
		audioRecorder.setOnInfoListener((mr, what) -> onRecorderInfo(mr, what));

		// Seconds here, while updateProgress later sets the max in milliseconds; for 90500 ms the
		// bar max is briefly 90.
		int duration = audioPlayer.getDuration() / 1000;
		seekBar.setMax(duration);
		endTimeText.setText(formatTime(duration));

		audioPlayer.setOnCompletionListener(() -> onPlaybackCompleted());
		// init can be called again after each recording, and each call posts the updater once
		// more.
		this.progressHandler.post(progressUpdater);

		// isRecordFileExist needs setAudioPath first; new File(null) throws.
		if(isRecordFileExist() || isTempRecordFileExist()){
			setEnabled(true, true);
		}else{
			setEnabled(false, false);
		}


	}

	public boolean isPlaying() {
		return audioPlayer.isPlaying();
	}

	/**
	 * Used to check if an audio exist in the content manager folder
	 * @return true if exist
	 */
	public boolean isRecordFileExist() {
		File f = new File(audioPath);
		return f.exists();
	}

	public boolean isRecording() {
		return audioRecorder.isRecording();
	}

	/**
	 * Used to check if a temp audio was created
	 * @return true if exist
	 */
	public boolean isTempRecordFileExist() {

		File f = new File(AUDIO_FILE_TMP_PATH);
		return f.exists();
		}

	public void play() {
		playButton.performClick();
	}

	/**
	 * Sets the audio file
	 *
	 * @param audioPath
	 */
	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setEnabled(boolean enabled, boolean play) {

		if (isInEditMode()) return;

		// Affect buttons
		playButton.setEnabled(play);
		// The play button follows only the play flag, so it can be enabled while the rest stays
		// dimmed.
		seekBar.setEnabled(enabled);

		speedDownButton.setEnabled(enabled);
		speedUpButton.setEnabled(enabled);
		cuePointsButton.setEnabled(enabled);

		// Affect labels
		if (!enabled) {

			currentTimeText.setText(formatTime(0));
			endTimeText.setText(formatTime(0));
		}

		// Affect alpha depending on enable state
		float alpha = enabled ? 1f : 0.3f;
		float alphaPlay = play ? 1f : 0.3f;


		// The delete button depends only on the temporary file, not on the enabled flags.
		if(isTempRecordFileExist()){
			deleteButton.setEnabled(true);
			deleteButton.setAlpha(1f);
		}else{
			deleteButton.setEnabled(false);
			deleteButton.setAlpha(0.3f);

		}


		//"play" can be true even if enabled is false at the start, used to specificaly enable the play
		// button without enabling the seekbar and down/up speed
		playButton.setAlpha(alphaPlay);
		seekBar.setAlpha(alpha);
		speedDownButton.setAlpha(alpha);
		speedUpButton.setAlpha(alpha);
		cuePointsButton.setAlpha(alpha);

		speedDownButton.setAlpha(alpha);
		speedUpButton.setAlpha(alpha);
		speedText.setAlpha(alpha);

		currentTimeText.setAlpha(alpha);
		endTimeText.setAlpha(alpha);
	}

	/**
	 * Set the delete listener
	 * @param deleteListener
	 */
	public void setOnDeleteRecorderListener(AudioRecorder.DeleteRecorderListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Set the recorder listener
	 *
	 * @param listener
	 */
	public void setOnRecorderListener(AudioRecorder.AudioRecorderListener listener) {
		recorderListener = listener;
	}

	/**
	 * Stops the recording and the playback
	 */
	public void stop() {

		// Stop player
		playButton.setImageResource(audioPlayer.isPlaying() ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);

		audioPlayer.stop();

		// Stop recording
		stopRecording();

		// Stop progress updates
		stopProgressUpdates();
	}

	/**
	 * Called when the delete button is clicked
	 */
	private void onDeleteClicked(View view) {
		// Stop player
		if(audioPlayer.isPlaying()){
			audioPlayer.playPause();
		}

		confirmDelete();
	}

	/**
	 * Called when the record button is clicked
	 */
	private void onRecordClicked(View view) {

		toggleRecording();
	}

	/**
	 * Called when the loop button is clicked
	 */
	private void onLoopClicked(View view) {

		boolean loop = !audioPlayer.getLoop();
		audioPlayer.setLoop(loop);
		seekBar.enableLoopPoints(loop);
	}

	/**
	 * Called when the speed down button is clicked
	 */
	private void onSpeedDownClicked(View view) {

		// Only the label changes; the speed is never applied to the player. Clamped to 0.1..2.0 in
		// 0.1 steps.
		playbackSpeed -= 0.1f;

		if (playbackSpeed < 0.1f) {
			playbackSpeed = 0.1f;
		}
		speedText.setText(String.format("%.1f", playbackSpeed));
	}

	/**
	 * Called when the speed up button is clicked
	 */
	private void onSpeedUpClicked(View view) {
		playbackSpeed += 0.1f;
		if (playbackSpeed > 2.0f) {
			playbackSpeed = 2.0f;
		}
		speedText.setText(String.format("%.1f", playbackSpeed));
	}

	/**
	 * Called when the play button is clicked: toggles playback and
	 * shows the pause icon while playing, the play icon otherwise
	 */
    private void onPlayClicked(View view) {
        audioPlayer.playPause();
        if (audioPlayer.isPlaying()) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler.post(progressUpdater);
        }
        // Icon is read after toggling so it reflects the new state.
        playButton.setImageResource(audioPlayer.isPlaying() ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }

	/**
	 * Updates the progress bar
	 */
	private void updateProgress() {

		int position;
		int duration;

		if (isPlaying()) {
			position = audioPlayer.getCurrentPosition();
			duration = audioPlayer.getDuration();
		} else if (isRecording()) {
			position = recordTime * 1000;
			duration = maxRecordDuration;
			// While recording, the play button stays off and the other controls stay on.
			setEnabled(true, false);
		} else {
			position = audioPlayer.getCurrentPosition();
			duration = audioPlayer.getDuration();
		}

		// An unknown or zero duration also resets the position, showing 00:00 / 00:00.
		if (duration == 0) {
			duration = 0;
			position = 0;
		}

		// Milliseconds: the bar max and progress use the same unit as getCurrentPosition.
		seekBar.setMax(duration);
		seekBar.setProgress(position);

		String currentPosition = formatTime(position / 1000);
		String mediaDuration = formatTime(duration/1000);
		Log.e("mediaPlayerMonitor", "mediaPosition: " + currentPosition  + " mediaDuration: " + mediaDuration);

		// Update label
		currentTimeText.setText(formatTime(position / 1000));
		endTimeText.setText(formatTime(duration / 1000));
	}

	/**
	 * Asks the user if the audio file can be deleted
	 */
	private void confirmDelete() {

		// Stops playback and the timers before asking, so a cancelled dialog leaves playback
		// stopped.
		stop();

		AskDialog.askYesNo(
				context, StringUtils.getString("GT_EXERCISE_RECORDING_DELETE"),
				StringUtils.getString("GT_EXERCISE_RECORDING_DELETE_CONFIRMATION"),
				(dialog, which) -> onDeleteConfirmed(dialog, which)
		);
	}

	private void onModifyConfirmed(DialogInterface dialog, int which) {

		if (which == DialogInterface.BUTTON_POSITIVE) {

			// Stop everything
			stop();

			// Start recording again
			startRecording();
		}

		dialog.cancel();
	}

	/**
	 * Starts the recording
	 */
	private void startRecording() {

		Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.record_button_anim);

		//Set timer and start
		recordTime = 0;
		audioRecorder.record(maxRecordDuration);
		recordHandler.post(recordTimer);
		progressHandler.post(progressUpdater);

		//notify that a recording has started
		recorderListener.onStartRecording();

		//apply the alpha on the button
		recordButton.startAnimation(myFadeInAnimation);
	}

	/**
	 * Toggles the recording
	 */
	private void toggleRecording() {

		if (hasMicrophone()) {
			if (audioRecorder.isRecording()) {
				stopRecording();
				stopProgressUpdates();
				// Reloads the player from the new temporary file so the take just made can be
				// played and its length shown.
				init(AUDIO_FILE_TMP_PATH);
			} else {
				// Asks before overwriting only when the saved file exists; a temporary file alone
				// is recorded over silently.
				if (isRecordFileExist()) {
					AskDialog.askYesNo(
							context, StringUtils.getString("GT_EXERCISE_RECORDING_MODIFY"),
							StringUtils.getString("GT_EXERCISE_RECORDING_MODIFY_CONFIRMATION"),
							(dialog, which) -> onModifyConfirmed(dialog, which)
					);
				} else {
					startRecording();
				}
			}
		}
	}

	private void stopProgressUpdates() {
		recordHandler.removeCallbacks(recordTimer);
		progressHandler.removeCallbacks(progressUpdater);
		// The null token drops every pending message on this handler, not just the updater.
		progressHandler.removeCallbacksAndMessages(null);
		Log.e("AudioPlayerControl", "removeCallbacks");
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which) {

		if (which == DialogInterface.BUTTON_POSITIVE) {

			// Deletes the temporary file twice; the saved audioPath file is left in place.
			deleteAudioFiles(AUDIO_FILE_TMP_PATH);
			deleteListener.onDeleteRecording();

			// Reinitialize views
			setEnabled(false, false);
		}

		dialog.cancel();
	}

	private void onPlaybackCompleted() {

		playButton.setImageResource(R.drawable.ic_audio_play);
		seekBar.setProgress(0);
		currentTimeText.setText(formatTime(0));
	}

	private void onRecorderInfo(MediaRecorder mr, int what) {

		//once the maximum duration is reached, the recording is stop
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			Log.v("MediaRecorder", "Maximum Duration Reached");

			stopRecording();
			stopProgressUpdates();

			//init the player with the file that was just recorded
			init(AUDIO_FILE_TMP_PATH);
		}
	}

	/**
	 * Formats the time in minutes/secondes
	 * @param seconds
	 * @return
	 */
	private String formatTime(int seconds) {

		int minutes;
		int remainingSeconds;

		// Zero or negative input shows 00:00; for 125 it returns "02:05".
		if (seconds > 0) {

			minutes = seconds / 60;
			remainingSeconds = seconds - minutes * 60;

			if (remainingSeconds < 0) {
				Log.e("AudioPlayer", "Pas normal !! " + seconds);
			}

		} else {

			minutes = 0;
			remainingSeconds = 0;
		}

		return String.format("%02d:%02d", minutes, remainingSeconds);
	}

	private void setPlaybackPosition(int progress, boolean skipSeekBar) {

		String currentPosition = formatTime(progress / 1000);

		// Update label
		currentTimeText.setText(currentPosition);

		// Update seek bar
		if (!skipSeekBar) seekBar.setProgress(progress);
	}

	private void deleteAudioFiles(String file) {
		FileUtils.deleteFile(file);
		FileUtils.deleteFile(AUDIO_FILE_TMP_PATH);

	}



}
