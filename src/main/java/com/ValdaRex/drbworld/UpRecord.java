/*
 * Records microphone audio as MPEG-4 with AAC to the file at Lib.getPath() and plays that file
 * back. The save button returns RESULT_OK and back returns RESULT_CANCELED. While recording, a
 * main-thread Handler reposts TimeTick every second to show the elapsed time, and save stays
 * disabled until recording stops. Recording and playback use the same path, so starting a
 * recording first stops playback. onDestroy removes the tick and releases any recorder or player
 * still open.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 녹음(화면 + 마이크): Lib.getPath()에 녹음하고, 보내기로 RESULT_OK
 */
public class UpRecord extends Activity {

	private String TAG = "UpRecord";

	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	private ImageButton ibtRec, ibtRecStop, ibtPlay, ibtPlayStop;
	private ProgressBar prRec;
	private TextView tvTime;
	private Button btnSave;
	private final Handler handler = new Handler();
	/**
	 * Holds the elapsedRealtime value at the start of recording, which TimeTick measures from.
	 */
	private long lRecStart = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_record);

		ibtRec = (ImageButton) findViewById(R.id.ibtRec);
		ibtRecStop = (ImageButton) findViewById(R.id.ibtRecStop);
		ibtPlay = (ImageButton) findViewById(R.id.ibtPlay);
		ibtPlayStop = (ImageButton) findViewById(R.id.ibtPlayStop);
		prRec = (ProgressBar) findViewById(R.id.prRec);
		tvTime = (TextView) findViewById(R.id.tvTime);
		btnSave = (Button) findViewById(R.id.btnSave);
		TimeShow(0);

		ibtRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecStart();
			}
		});
		ibtRecStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecStop();
			}
		});
		ibtPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayStart();
			}
		});
		ibtPlayStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayStop();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayStop();
				setResult(RESULT_OK);
				finish();
			}
		});
		// Any touch on the layout calls CoviMobileApp.UpdateClose; returning false lets the touch
		// still reach the buttons.
		findViewById(R.id.recordLayout).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				CoviMobileApp.UpdateClose();
				return false;
			}
		});
	}

	/** 녹음 경과 시간 */
	private Runnable TimeTick = new Runnable() {
		public void run() {
			// Shows whole seconds since the start: after 3500 ms this gives 3500 / 1000 = 3.
			TimeShow((SystemClock.elapsedRealtime() - lRecStart) / 1000);
			handler.postDelayed(this, 1000);
		}
	};

	private void TimeShow(long lSec) {
		// Shows minutes and seconds as two digits each, so 125 s gives 02:05; Locale.US keeps the
		// digits ASCII.
		tvTime.setText(String.format(Locale.US, "%s %02d:%02d", getString(R.string.lbl_recodetime), lSec / 60, lSec % 60));
	}

	private void RecStart() {
		Lib.WriteLog(TAG, "RecStart| " + Lib.getPath());
		// Playback is stopped before the recorder overwrites the same file.
		PlayStop();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(Lib.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Lib.WriteLog(TAG, "RecStart| catch:" + e.toString());
			// On failure the method returns before the timer and button changes, so the screen
			// stays ready to record again.
			recorder = null;
			return;
		}
		lRecStart = SystemClock.elapsedRealtime();
		handler.post(TimeTick);
		ibtRec.setVisibility(View.GONE);
		ibtRecStop.setVisibility(View.VISIBLE);
		ibtPlay.setVisibility(View.GONE);
		prRec.setVisibility(View.VISIBLE);
		btnSave.setEnabled(false);
	}

	private void RecStop() {
		Lib.WriteLog(TAG, "RecStop");
		// The tick is removed first, so the time display keeps its last value.
		handler.removeCallbacks(TimeTick);
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
				// catching it lets release still run.
				recorder.stop();
			} catch (Exception e) {
				Lib.WriteLog(TAG, "RecStop| catch:" + e.toString());
			}
			recorder.release();
			recorder = null;
		}
		ibtRec.setVisibility(View.VISIBLE);
		ibtRecStop.setVisibility(View.GONE);
		ibtPlay.setVisibility(View.VISIBLE);
		prRec.setVisibility(View.INVISIBLE);
		btnSave.setEnabled(true);
	}

	private void PlayStart() {
		Lib.WriteLog(TAG, "PlayStart");
		try {
			player = new MediaPlayer();
			player.setDataSource(Lib.getPath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					PlayStop();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Lib.WriteLog(TAG, "PlayStart| catch:" + e.toString());
			// PlayStop releases the half-prepared player and puts the play button back.
			PlayStop();
			return;
		}
		ibtPlay.setVisibility(View.GONE);
		ibtPlayStop.setVisibility(View.VISIBLE);
	}

	private void PlayStop() {
		if (player != null) {
			player.release();
			player = null;
		}
		// The buttons swap only when playback was showing, so calls made while recording or idle
		// leave them as they are.
		if (ibtPlayStop.getVisibility() == View.VISIBLE) {
			ibtPlayStop.setVisibility(View.GONE);
			ibtPlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Without removing the tick it would keep reposting itself after the screen is gone; a
		// recorder still open is released without stop.
		handler.removeCallbacks(TimeTick);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		PlayStop();
		super.onDestroy();
	}
}
