/*
 * Records a short voice message from the microphone in a popup and hands the file to the hosting
 * MainActivity. The multi button steps through three states: the first press starts the recorder
 * and a 100 ms timer, the second stops it and keeps the file, and the third sets shouldSend and
 * dismisses, after which the dismiss listener passes the file Uri to sendAudio. Cancel stops the
 * recorder, deletes the file and closes the popup. The timer updates the elapsed-time label,
 * samples amplitude and stops recording by itself after about ten seconds.
 */
package com.chat.bora.UI;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.bora.MainActivity;
import com.chat.bora.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioPopupUI implements View.OnClickListener {

	private Activity activity;
	private AudioPopupListener listener;
	private PopupWindow popupWindow;
	private View popupView;
	private TextView timerText;
	private Button cancelButton;
	private Button multiButton;
	private ImageButton playButton;
	private FrameLayout playerContainer;

	/**
	 * Static, so it is shared by every instance; set only by the SEND press and cleared by the
	 * dismiss listener that reads it.
	 */
	private static boolean shouldSend = false;
	private MediaRecorder recorder;
	private File recordingFile;
	/**
	 * One of the three state constants below; advanced only by onClick and by the time-limit path
	 * in updateTimer.
	 */
	private int state = InitialState;
	private final static int InitialState = 1;
	private final static int RecordingState = 2;
	private final static int FinishedState = 3;
	private long startTime = 0;
	/**
	 * Ring buffer of amplitude samples, one per timer tick, overwritten from slot 0 after slot 99.
	 */
	private int[] amplitudes = new int[100];
	private int amplitudeIndex = 0;
	boolean timeLimitReached = false;
	private Handler handler = new Handler();
	/**
	 * Reschedules itself every 100 ms until finishRecording removes it from the handler or the
	 * time limit is reached.
	 */
	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			updateTimer();
			if (!timeLimitReached) {
				handler.postDelayed(timerTask, 100);
			}
		}
	};

	public AudioPopupUI (Activity activity) {
		this.activity = activity;
		// The activity must be a MainActivity, or this cast throws ClassCastException.
		this.listener = (MainActivity) this.activity;
	}
	
    /**
     * Returns true only when both microphone and storage permissions are granted. Otherwise it
     * asks for both with request code 500 and returns false, so show draws nothing on that call.
     */
    private boolean checkPermissions() {
        //Check permissions
        boolean result = (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        if(result) {
            String[] permissions = new String[] {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity, permissions, 500);
            return false;
        }
        return true;
    }

	private void startRecording() {
		// MediaRecorder needs the source, then the output format, then the encoder, all set before
		// prepare.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// API 16 and up encodes HE-AAC at 48 kbps, older releases plain AAC at 64 kbps; both
		// sample at 16 kHz.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
			recorder.setAudioEncodingBitRate(48000);
		} else {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioEncodingBitRate(64000);
		}
		recorder.setAudioSamplingRate(16000);

		recordingFile = createRecordingFile();
		// Creates the VoiceRecorder directory if absent so the recorder can open its output path.
		recordingFile.getParentFile().mkdirs();
		recorder.setOutputFile(recordingFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
			// On IOException the timer is never scheduled and the recorder is released, so
			// recording does not start.
			startTime = SystemClock.elapsedRealtime();
			handler.postDelayed(timerTask, 100);
			Log.d("Voice Recorder", "started recording to " + recordingFile.getAbsolutePath());
		} catch (IOException e) {
			Log.e("Voice Recorder", "prepare() failed " + e.getMessage());
			recorder.release();
			recorder = null;
		}
	}
	
	/**
	 * Builds a path named RECORDING_ plus date, time and milliseconds, ending in .m4a, under the
	 * VoiceRecorder folder of external storage. Locale.US keeps the digits ASCII, and the
	 * millisecond part keeps two files made in the same second apart. The file itself is not
	 * created here.
	 */
	private File createRecordingFile() {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
		String fileName = "RECORDING_" + timeStampFormat.format(new Date()) + ".m4a";
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/VoiceRecorder/" + fileName);
		return file;
	}
	
	/**
	 * Runs on each timer tick. Up to 10,100 ms it shows elapsed time as m:ss.t and stores one
	 * amplitude sample; at 9,870 ms it computes 0 minutes, 9 seconds and 8 tenths and shows
	 * 0:09.8. Past that bound it stops the recording with the file kept and moves to the SEND
	 * state, guarded by timeLimitReached.
	 */
	private synchronized void updateTimer() {
		long timeAdvanced = (startTime >= 0 ? SystemClock.elapsedRealtime() - startTime : 0);
		int minutes = (int)(timeAdvanced / 60000);
		int seconds = (int)(timeAdvanced / 1000) % 60;
		int tenths = (int)(timeAdvanced / 100) % 10;

		if (timeAdvanced <= (10 * 1000 + 100)) {
				StringBuilder text = new StringBuilder();
				text.append(minutes);
				text.append(":");
				// Seconds are padded to two digits, so 5 s reads 0:05.0 rather than 0:5.0.
				if (seconds < 10)
					text.append("0" + seconds);
				else
					text.append(seconds);
				text.append(".");
				text.append(tenths);
				timerText.setText(text);
			if (recorder != null) {
				int amp = recorder.getMaxAmplitude();
				amplitudes[amplitudeIndex] = amp;
				if (amplitudeIndex >= amplitudes.length-1) {
					amplitudeIndex = 0;
				} else {
					amplitudeIndex++;
				}
			}
		} else {
			if (!timeLimitReached) {
				// Posted to the UI thread because it changes a view and the recording state.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timeLimitReached = true;
						finishRecording (true);
						state = FinishedState;
						multiButton.setText("SEND");
					}
				});
			}
		}
	}

	/**
	 * Does nothing unless checkPermissions succeeds. Recording does not begin here, only on the
	 * first multi button press.
	 */
	public void show () {
        if (checkPermissions()) {
            RelativeLayout popupForeground = (RelativeLayout)activity.findViewById(R.id.audio_popup);
            LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.audio_popup, popupForeground, false);
            popupWindow = new PopupWindow (this.popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 50);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Back or a tap outside while recording cancels the recording.
                    if (state == RecordingState) {
                        finishRecording(false);
                    }
                    // Set only by the SEND press, so dismissing after STOP without pressing SEND
                    // keeps the file but sends nothing.
                    if (shouldSend) {
                        shouldSend = false;
                        listener.sendAudio(Uri.fromFile(recordingFile));
                    }
                }
            });

            createRecordingFile();

            this.timerText = (TextView) this.popupView.findViewById(R.id.timer);

            this.cancelButton = (Button) this.popupView.findViewById(R.id.cancel_button);
            this.cancelButton.setOnClickListener(this);

            this.multiButton = (Button) this.popupView.findViewById(R.id.multi_button);
            this.multiButton.setOnClickListener(this);

            this.playButton = (ImageButton) this.popupView.findViewById(R.id.playButton);
            this.playButton.setOnClickListener(this);

            this.playerContainer = (FrameLayout) this.popupView.findViewById(R.id.playerContainer);
        }
	}
	
	/**
	 * Stops and releases a running recorder. With send true, the file is kept and the popup stays
	 * open for play or SEND. With send false, the file is deleted and the popup is closed.
	 */
	protected void finishRecording (boolean send) {
		if (this.recorder != null) {
			this.recorder.stop();
			this.recorder.release();
			this.recorder = null;
		}
		this.startTime = 0;
		// Removes any pending tick so the label and amplitude sampling stop.
		this.handler.removeCallbacks(timerTask);
		if (!send && this.recordingFile != null) {
			this.recordingFile.delete();
		}
		if (!send) {
			this.popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				finishRecording (false);
				
				break;
			case R.id.multi_button:
				// startRecording leaves recorder null when prepare fails, so the state and label
				// advance only on success, and another press tries again.
				if (this.state == InitialState) {
					startRecording ();
					if (this.recorder != null) {
						state = RecordingState;
						this.multiButton.setText("STOP");
					}
				} else if (state == RecordingState) {
					finishRecording (true);
					state = FinishedState;
					this.multiButton.setText("SEND");
				} else if (state == FinishedState) {
					shouldSend = true;
					popupWindow.dismiss();
				}
				break;
			case R.id.playButton:
				// Each press creates a new MediaPlayer for the current file, released when it completes
				// or fails. Failures are only printed, and the case falls through to default.
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				try {
					mediaPlayer.setDataSource(this.recordingFile.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
					mediaPlayer.release();
				}
			default:
				break;
		}
	}

}
