/*
 * Runs a listen, record and compare practice loop over the studies of one lesson session, then
 * sends the learner on to exercises or ends the lesson. onStart builds a fresh PlaybackState and
 * calls setupViews, which reads the "lesson" and "session" extras, wires the Complete and Skip
 * buttons and renders the current study through updateViews. Each button handler stops what is
 * running, sets mProgress.step and calls updateViews, which turns the step into indicator and
 * button states. Listening, comparing and the closing sound all share the one mPlayer field, while
 * recording writes to one fixed cache file through mRecorder. The compare flow plays the sample
 * and then that file. An OK result from ExerciseActivity, or the end of the closing sound,
 * finishes this activity with RESULT_OK.
 */
package com.ralvivex.beginner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio.lesson.AudioPlayer;
import app.audio.lesson.AudioPlayer.PlayerListener;
import app.audio.lesson.CacheUtils;
import app.audio.lesson.EventLogger;
import app.playback.PlaybackState;
import app.util.Flags;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.model.Study;
import com.ralvivex.beginner.widget.AlphaProgressIndicator;

import java.io.File;
import java.util.Locale;

/**
 * Uses the left toolbar button of ActionbarBaseActivity for going back and the right one as a
 * bookmark toggle.
 */
public class ComparingActivity extends ActionbarBaseActivity {

	/**
	 * Marks which half of a compare run is playing: 1 for the sample, 2 for the recording. The
	 * field is static, so every instance shares it. onClickCompare sets it back to 1 before each
	 * run.
	 */
	public static int sCompareStep = 1;

	/**
	 * Session code from the intent. Bit 0x10 picks session 1 and bit 0x20 picks session 2 for the
	 * title and the bookmark mode. The exact value 33 makes Complete and Skip end the lesson
	 * instead of opening exercises.
	 */
	public int mSession;
	/**
	 * Holds the current study index, the UI step, the finished flag and the listen and compare
	 * fractions. It is replaced on every onStart, but it is kept across the setupViews call made
	 * on rotation.
	 */
	public PlaybackState mProgress;
	public Lesson mLesson;

	/**
	 * The only current player. Most paths release it before creating a new one.
	 */
	public AudioPlayer mPlayer;
	/**
	 * Non-null only while a recording is running. stopRecording and a failed startRecording both
	 * set it back to null.
	 */
	public MediaRecorder mRecorder;

	public TextView mSessionSkip;
	public TextView mSessionComplete;

	public ImageView mBackground;

	public ImageView mListenButton;
	public ImageView mRecordButton;
	public ImageView mStopRecordButton;
	public ImageView mCompareButton;

	public TextView mStepTotal;
	public TextView mStepLabel;

	public AlphaProgressIndicator mListenIndicator;
	public AlphaProgressIndicator mCompareIndicator;

	public TextView mStudyTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fresh PlaybackState on every start discards the previous step and index. It is created
		// before setupViews, which reads mProgress.finished.
		mProgress = new PlaybackState();
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing the player and stopping the recorder here means no audio keeps playing and the
		// microphone is not held while the activity is in the background.
		AudioPlayer.release(mPlayer);
		stopRecording();
	}

	private void updateBookmarkIcon() {
		setLeftButtonVisible(true);
		setRightButtonVisible(true);

		setLeftButtonIcon(R.drawable.ic_toolbar_goback_white);
		
		// Bit 0x10 is tested first, so it wins if both bits are set. For session 33 (0x21) that
		// bit is clear and 0x20 is set, so the mode is 32. A session with neither bit set falls
		// back to 16.
		int mode = 16;
		if((mSession & 0x10) != 0) {
			mode = 16;
		} else if((mSession & 0x20) != 0) {
			mode = 32;
		}

		if(mLesson.isBookmarked(this, mode)) {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white);
		} else {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white_off);	
		}
	}	
	
	/**
	 * Called from onStart and again on rotation. Each call inflates the layout anew, so every view
	 * field and click listener is looked up and bound again. The intent extras are also read again
	 * each time.
	 */
	public final void setupViews() {
		setContentView(R.layout.activity_comparing);

		final Intent intent = getIntent();
		
		mLesson = (Lesson)intent.getExtras().get("lesson");
		mSession = intent.getExtras().getInt("session");

		updateBookmarkIcon();
		
		mBackground = (ImageView)findViewById(R.id.rl_session_main);

		mListenButton = (ImageView)findViewById(R.id.iv_listen);
		mRecordButton = (ImageView)findViewById(R.id.iv_record);
		mStopRecordButton = (ImageView)findViewById(R.id.iv_stop_record);
		mCompareButton = (ImageView)findViewById(R.id.iv_compare);

		mStepLabel = (TextView)findViewById(R.id.tv_step_label);
		mStepTotal = (TextView)findViewById(R.id.tv_step_total_label);

		mListenIndicator = (AlphaProgressIndicator)findViewById(R.id.listen_indicator);
		mCompareIndicator = (AlphaProgressIndicator)findViewById(R.id.compare_indicator);

		mSessionSkip = (TextView)findViewById(R.id.tv_skip_to_next_button);
		mStudyTitle = (TextView)findViewById(R.id.session_study_title);
		mSessionComplete = (TextView)findViewById(R.id.tv_complete_to_next_button);
		
		final RelativeLayout completedMark = (RelativeLayout)findViewById(R.id.rl_completed_mark);
		
		// Complete is enabled only once the session is finished, and Skip only before that.
		// Exactly one of the two starts out enabled.
		mSessionComplete.setEnabled(mProgress.finished);
		mSessionComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the final session the lesson is moved to section 3 and its score is cleared.
				// The completed mark is then shown and the closing sound plays. In every other
				// session the exercises for this session are loaded and ExerciseActivity opens.
				if(mSession == 33) {			
					mLesson.setSection(ComparingActivity.this, 3);
					mLesson.clearScore(ComparingActivity.this);
					
					
					completedMark.setVisibility(View.VISIBLE);
					
					// Play congratulation sound.
					AudioPlayer.release(mPlayer);
					// The sound is packed as an asset, so it is opened through a file descriptor
					// with an offset and a length. If any step throws, the exception is ignored,
					// no result is set and the activity stays open with the completed mark
					// showing.
					try {
						AssetFileDescriptor assetFileDescriptor = getAssets().openFd("session_completed.mp3");

						long startOffset = assetFileDescriptor.getStartOffset();
						long length = assetFileDescriptor.getLength();
						mPlayer = AudioPlayer.create(assetFileDescriptor.getFileDescriptor(), startOffset, length, new PlayerListener() {
							@Override
							public void onProgress(float progress) {
							}

							@Override
							public void onProgress(int current, int total) {
							}

							@Override
							public void onComplete() {
								// The result is only sent when the closing sound finishes playing.
								// It carries the lesson and session 48 back to the caller.
								Intent intent = new Intent();
								intent.putExtra("lesson", mLesson);
								intent.putExtra("session", 48);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
						assetFileDescriptor.close();
					} catch (Exception ex) {
					}					
				} else {
					Intent intent = new Intent(ComparingActivity.this, ExerciseActivity.class);

					mLesson.loadExercises(ComparingActivity.this, mSession);
					intent.putExtra("session", mSession);					
					intent.putExtra("lesson", mLesson);
					// Request code 260 is the one onActivityResult checks before passing an OK
					// result up and finishing.
					startActivityWithAd(intent, 260);					
				}

				// The event is logged after either branch and includes the session code in its
				// name.
				EventLogger.logEvent(getApplication(), "Complete Pressed in Study Session - Speaking " + mSession, mLesson.getTitle());
			}
		});

		mSessionSkip.setEnabled(!mProgress.finished);
		mSessionSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does the same work as Complete and differs only in the logged event name. It can
				// only be pressed before the session is finished.
				if(mSession == 33) {
					mLesson.setSection(ComparingActivity.this, 3);
					mLesson.clearScore(ComparingActivity.this);
					
					
					completedMark.setVisibility(View.VISIBLE);

					// Play congratulation sound.
					AudioPlayer.release(mPlayer);
					try {
						AssetFileDescriptor assetFileDescriptor = getAssets().openFd("session_completed.mp3");

						long startOffset = assetFileDescriptor.getStartOffset();
						long length = assetFileDescriptor.getLength();
						mPlayer = AudioPlayer.create(assetFileDescriptor.getFileDescriptor(), startOffset, length, new PlayerListener() {
							@Override
							public void onProgress(float progress) {
							}

							@Override
							public void onProgress(int current, int total) {
							}

							@Override
							public void onComplete() {
								Intent intent = new Intent();
								intent.putExtra("lesson", mLesson);
								intent.putExtra("session", 48);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
						assetFileDescriptor.close();
					} catch (Exception ex) {
					}
				} else {
					Intent intent = new Intent(ComparingActivity.this, ExerciseActivity.class);

					mLesson.loadExercises(ComparingActivity.this, mSession);
					intent.putExtra("session", mSession);					
					intent.putExtra("lesson", mLesson);
					startActivityWithAd(intent, 260);					
				}

				EventLogger.logEvent(getApplication(), "Skip Pressed in Study Session - Speaking " + mSession, mLesson.getTitle());
			}
		});

		// A session with neither bit set keeps whatever title the layout already shows.
		if((mSession & 0x10) != 0) {
			setActionBarTitle("Study Session 1/2");
		} else if((mSession & 0x20) != 0) {
			setActionBarTitle("Study Session 2/2");
		}
		
		// The lesson and session arguments are not used here. This only triggers a full
		// updateViews.
		onLessonUpdated(mLesson, mSession);
		EventLogger.logScreenView(getApplication(), "Session Study Screen - Speaking " + mSession);
	}

	@Override
	public void setActionBarTitle(String title) {
		// The title view is looked up on every call, and nothing happens when the current layout
		// lacks it.
		TextView actionbarTitle = (TextView)findViewById(R.id.tv_actionbar_title);
		if(actionbarTitle != null) {
			actionbarTitle.setText(title);
			actionbarTitle.setTextColor(Color.WHITE);
		}
	}

	public final void onLessonUpdated(Lesson lesson, int session) {
		updateViews();
	}
	
	public void loadImage(String url) {
		// A null or empty URL leaves the background image unchanged instead of showing the
		// placeholder.
		if(url != null && !url.isEmpty()) {
			RequestCreator request = Picasso.with(this).load(url);
			request.placeholder(R.drawable.placeholder_image);
			request.into(mBackground);
		}
	}
	
	@Override
	public void onActionBarLeftButtonClicked(View v) {
		super.onActionBarLeftButtonClicked(v);
		onBackPressed();
	}
	
	@Override
	public void onActionBarRightButtonClicked(View v) {
		// Works out the same mode as updateBookmarkIcon, so the two have to stay in step. The
		// stored state is read, flipped and written back, and the icon then follows the new value.
		int mode = 16;
		if((mSession & 0x10) != 0) {
			mode = 16;
		} else if((mSession & 0x20) != 0) {
			mode = 32;
		}

		boolean selected = !mLesson.isBookmarked(this, mode);
		mLesson.setBookmark(this, mode, selected);

		if(selected) {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white);
		} else {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white_off);	
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so backing out of the exercises brings the
		// learner back here.
		if(resultCode != Activity.RESULT_OK) return;

		if(requestCode == 260) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Any recording is stopped first. The step only changes to 1 when a player was actually
	 * created, so a failed load leaves the screen as it was.
	 */
	public void onClickListen(View view) {
		stopRecording();

		if(loadListenAudio()) {
			mProgress.step = 1;
			updateViews();
		}
		// The event detail joins title and index with no separator. For example, the title
		// "Greetings" at index 2 gives "Greetings2".
		EventLogger.logEvent(getApplication(), "Listen pressed", mLesson.getTitle() + mProgress.index);
	}

	public void onClickRecord(View view) {
		// A pending permission request returns at once. Recording then resumes in
		// onRequestPermissionsResult under request code 1.
		if(requestRecordPermission()) {
			return;
		}
		
		stopRecording();

		mCompareIndicator.setVisibility(View.INVISIBLE);
		mCompareIndicator.setProgress(0);

		mListenIndicator.setVisibility(View.INVISIBLE);
		mListenIndicator.setProgress(0);
		
		if(startRecording()) {
			mProgress.step = 2;
			updateViews();
		}	

		EventLogger.logEvent(getApplication(), "Record voice pressed", mLesson.getTitle() + mProgress.index);
	}

	/**
	 * Step 3, which enables Compare, is set only when the recording file exists and is not empty.
	 * Otherwise the step falls back to 0, the idle state.
	 */
	public void onClickStopRecord(View view) {
		AudioPlayer.release(mPlayer);		
		stopRecording();

		File file = getRecordFile();
		if(!file.exists() || file.length() == 0) {
			mProgress.step = 0;					
		} else {
			mProgress.step = 3;
		}		
		updateViews();

		EventLogger.logEvent(getApplication(), "Stop Recording pressed", mLesson.getTitle() + mProgress.index);
	}

	public void onClickCompare(View view) {
		stopRecording();

		// Resetting the shared counter makes every compare run start with the sample, even if the
		// previous run was cut short.
		sCompareStep = 1;
		if(loadCompareAudio()) {
			mProgress.step = 4;
			updateViews();
		}		

		EventLogger.logEvent(getApplication(), "Compare pressed", mLesson.getTitle() + mProgress.index);
	}

	/**
	 * Both the recorder and the player are stopped so that audio from the old study does not carry
	 * over to the next one. After the wrap, practice goes on from the first study with finished
	 * set.
	 */
	public void onClickNext(View view) {
		stopRecording();
		AudioPlayer.release(mPlayer);
		
		mProgress.advance();
		// Once the index reaches the study count it wraps to 0, the session is marked finished,
		// Complete is enabled and Skip is disabled.
		if(mProgress.index >= mLesson.getStudyCount(mSession)) {
			mProgress.setIndex(0);
			mProgress.finished = true;
			mSessionComplete.setEnabled(true);
			mSessionSkip.setEnabled(!mProgress.finished);
		}

		updateViews();
	}

	/**
	 * MediaRecorder.stop throws if it is called before any audio has been captured. The recorder
	 * is released and the field nulled either way, so repeated calls are no-ops.
	 */
	public final void stopRecording() {
		// If mRecorder is null, nothing is running and the method returns without doing anything.
		if(mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
			} catch (Exception ex) {				
				mRecorder.release();
			} finally {
				mRecorder = null;
			}
		}
	}

	/**
	 * Renders the study at mProgress.index and maps the step to controls. Step 1 is listening, 2
	 * is recording, 3 is recorded, 4 is comparing and 5 is a finished compare. Any other value,
	 * such as 0, is idle. Compare is enabled only in steps 3 to 5.
	 */
	public final void updateViews() {
		Study study = mLesson.getStudy(mSession, mProgress.index);

		// The index is shown 1-based with two digits. For example, index 0 of 12 studies shows
		// "01" and "/12".
		mStepLabel.setText(String.format(Locale.US, "%02d", mProgress.index + 1));
		mStepTotal.setText(String.format(Locale.US, "/%02d", mLesson.getStudyCount(mSession)));
		
		mStudyTitle.setText(study.getTranslation());
		
		loadImage(mLesson.getImageUrl(this, study.getWord()));

		// Update indicators and buttons for the current step
		switch(mProgress.step) {
		case 1:
			mCompareIndicator.setVisibility(View.INVISIBLE);
			mCompareIndicator.setProgress(0);

			mListenIndicator.setVisibility(View.VISIBLE);

			mRecordButton.setVisibility(View.VISIBLE);
			mStopRecordButton.setVisibility(View.GONE);
			mCompareButton.setEnabled(false);
			break;
		case 2:
			mCompareIndicator.setVisibility(View.INVISIBLE);
			mCompareIndicator.setProgress(0);

			mListenIndicator.setVisibility(View.INVISIBLE);
			mListenIndicator.setProgress(0);

			mRecordButton.setVisibility(View.GONE);
			mStopRecordButton.setVisibility(View.VISIBLE);
			mCompareButton.setEnabled(false);
			break;
		case 3:
			mCompareIndicator.setVisibility(View.INVISIBLE);
			mCompareIndicator.setProgress(0);

			mListenIndicator.setVisibility(View.INVISIBLE);
			mListenIndicator.setProgress(0);

			mRecordButton.setVisibility(View.VISIBLE);
			mStopRecordButton.setVisibility(View.GONE);
			mCompareButton.setEnabled(true);
			break;
		// The compare progress is left alone here, so a refresh in the middle of a compare keeps
		// the indicator's position.
		case 4:
			mCompareIndicator.setVisibility(View.VISIBLE);
			mListenIndicator.setVisibility(View.INVISIBLE);

			mListenIndicator.setProgress(0);

			mRecordButton.setVisibility(View.VISIBLE);
			mStopRecordButton.setVisibility(View.GONE);
			mCompareButton.setEnabled(true);
			break;
		case 5:
			mCompareIndicator.setVisibility(View.INVISIBLE);
			mListenIndicator.setVisibility(View.INVISIBLE);

			mCompareIndicator.setProgress(0);
			mListenIndicator.setProgress(0);

			mRecordButton.setVisibility(View.VISIBLE);
			mStopRecordButton.setVisibility(View.GONE);
			mCompareButton.setEnabled(true);		
			break;
		// This branch hides both indicators but leaves their progress values as they are.
		default:
			mListenIndicator.setVisibility(View.INVISIBLE);
			mCompareIndicator.setVisibility(View.INVISIBLE);

			mRecordButton.setVisibility(View.VISIBLE);
			mStopRecordButton.setVisibility(View.GONE);
			mCompareButton.setEnabled(false);
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		EventLogger.logEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));

		// Rebuilding on rotation keeps the existing mProgress, unlike onStart, so the current
		// study and step survive the change.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
				newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViews();
		}
	}
	
	public boolean requestRecordPermission() {
		// Below Android M the permission is granted at install time, so false is returned and
		// recording goes ahead at once. Request code 1 matches the first case in
		// onRequestPermissionsResult.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// A grant repeats the steps that onClickRecord takes after its permission check. A
			// denial leaves the step and the views unchanged.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				stopRecording();

				mCompareIndicator.setVisibility(View.INVISIBLE);
				mCompareIndicator.setProgress(0);

				mListenIndicator.setVisibility(View.INVISIBLE);
				mListenIndicator.setProgress(0);

				if(startRecording()) {
					mProgress.step = 2;
					updateViews();
				}	
			} 

			break;
		case 3:
			// For request code 3, a grant adds Flags.flagTwo to the shared Flags instance.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Flags.getInstance().addFlags(Flags.flagTwo);
			}
			break;
		}
	}

	public final boolean startRecording() {
		// The player is released so nothing plays while the microphone records.
		AudioPlayer.release(mPlayer);

		File file = getRecordFile();
		if(file == null) return false;

		mRecorder = new MediaRecorder();
		// MediaRecorder needs its configuration in order: the source before the format, the format
		// before the encoder, and everything before prepare. Calls out of that order throw.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		// Gingerbread MR1 and later record AAC in MPEG-4 at 44.1 kHz and 96 kbps. Older versions
		// use AMR-NB in 3GP at 8 kHz and 12.2 kbps.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setAudioEncodingBitRate(96000);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setAudioEncodingBitRate(12200);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		// Every take writes to the same path, so it overwrites the previous recording.
		mRecorder.setOutputFile(file.getPath());

		try {
			mRecorder.prepare();
			mRecorder.start();			
			
			return true;
		} catch (Exception ex) {
			mRecorder.release();
			mRecorder = null;
			return false;
		}	
	}

	/**
	 * Feeds listen playback into the listen indicator and mProgress.listenProgress. onComplete
	 * sets the step back to 0 without calling updateViews, so the buttons keep their step 1 state
	 * until the next refresh.
	 */
	public class ListenProgressListener implements PlayerListener {
		@Override
		public void onProgress(float progress) {
			try {
				mListenIndicator.setVisibility(View.VISIBLE);
				mListenIndicator.setProgress(progress);

				mProgress.listenProgress = progress;
			} catch(Exception ex) {

			}
		}

		@Override
		public void onProgress(int current, int total) {
			// The clamped ratio stays within 0 to 1. For example, 1500 of 6000 gives 0.25, and a
			// total of 0 gives 0.
			float progress = 0;
			if (total != 0)
				progress = Math.max(0, Math.min(1, (float) current / total));

			try {
				mListenIndicator.setVisibility(View.VISIBLE);
				mListenIndicator.setProgress(progress);

				mProgress.listenProgress = progress;
				mProgress.step = 1;
			} catch(Exception ex) {

			}
		}

		@Override
		public void onComplete() {
			mListenIndicator.setProgress(1);
			mListenIndicator.setVisibility(View.INVISIBLE);

			mProgress.listenProgress = 0;
			mProgress.step = 0;

			AudioPlayer.release(mPlayer);
		}
	}

	// Plays the sample and the recording one after another; each half fills half of the indicator.
	public class CompareProgressListener implements PlayerListener {
		@Override
		public void onProgress(float progress) {
			try {
				mCompareIndicator.setVisibility(View.VISIBLE);

				// Each half fills half the bar. With the sample halfway through, the value is
				// (1-1)/2 + 0.5/2 = 0.25. With the recording halfway through, it is (2-1)/2 +
				// 0.5/2 = 0.75.
				mCompareIndicator.setProgress((sCompareStep - 1) / 2.0f + progress / 2.0f);

				mProgress.compareProgress = (sCompareStep - 1) / 2.0f + progress / 2.0f;
				mProgress.step = 4;
			} catch(Exception ex) {

			}
		}

		@Override
		public void onProgress(int current, int total) {
			float progress = 0;
			if (total != 0)
				progress = Math.max(0, Math.min(1, (float) current / total));

			try {
				mCompareIndicator.setVisibility(View.VISIBLE);

				mCompareIndicator.setProgress((sCompareStep - 1) / 2.0f + progress / 2.0f);

				mProgress.compareProgress = (sCompareStep - 1) / 2.0f + progress / 2.0f;
				mProgress.step = 4;
				
			} catch(Exception ex) {

			}
		}

		/**
		 * The player is released before anything else, which is why loadRecordingPlayer does not
		 * release it itself.
		 */
		@Override
		public void onComplete() {
			AudioPlayer.release(mPlayer);

			// After the recording half ends, the compare count goes up by one and the counter
			// resets. The screen then moves to step 5.
			if(sCompareStep >= 2) {
				mProgress.count += 1;
				sCompareStep = 1;
				mCompareIndicator.setProgress(0);
				mCompareIndicator.setVisibility(View.INVISIBLE);

				mProgress.step = 5;
				mProgress.compareProgress = 0;
				updateViews();
			} else {
				// After the sample half ends, the bar is pinned at 0.5. The counter moves to 2,
				// and the even branch then starts the recording.
				mCompareIndicator.setProgress(sCompareStep / 2.0f);
				mProgress.compareProgress = sCompareStep / 2.0f;

				mProgress.step = 4;

				sCompareStep++;
				if(sCompareStep % 2 == 0) {
					loadRecordingPlayer();
				} else {
					loadCompareAudio();
				}
			}
		}
	}

	/**
	 * A player is created only for a recording file that exists and is not empty. Otherwise false
	 * is returned and nothing plays, so the compare bar stays at half.
	 */
	public final boolean loadRecordingPlayer() {
		File file = getRecordFile();
		if(file != null && file.exists() && file.length() != 0) {
			mPlayer = AudioPlayer.create(file.getPath(), new CompareProgressListener());
			if(mPlayer != null) return true;
		}

		return false;
	}

	/**
	 * Special lessons play "audio/" plus the study's example from the APK assets. Other lessons
	 * play the cached file that CacheUtils resolves. The result is true only when a player was
	 * created.
	 */
	public boolean loadListenAudio() {
		Study study = mLesson.getStudy(mSession, mProgress.index);

		AudioPlayer.release(mPlayer);

		if(mLesson.isSpecialLesson()) {
			try {
				AssetFileDescriptor assetFileDescriptor = getAssets().openFd("audio/" + study.getExample());

				long startOffset = assetFileDescriptor.getStartOffset();
				long length = assetFileDescriptor.getLength();
				mPlayer = AudioPlayer.create(assetFileDescriptor.getFileDescriptor(), startOffset, length, new ListenProgressListener());
				assetFileDescriptor.close();
			} catch(Exception ex) {
				mPlayer = null;
				// The error dialog is skipped while the activity is finishing, so it is never
				// shown on a window that is going away.
				if(!isFinishing()) {
					new AlertDialog.Builder(ComparingActivity.this, R.style.MyDialogStyle)
					.setMessage("Opening asset file failed - " + study.getExample())
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}	
			}
		} else {
			mPlayer = AudioPlayer.create(CacheUtils.getCachePath(this, study.getExample()), new ListenProgressListener());
		}
		
		return mPlayer != null;
	}
	
	/**
	 * Works like loadListenAudio but reports to CompareProgressListener, whose half depends on
	 * sCompareStep.
	 */
	public final boolean loadCompareAudio() {
		Study study = mLesson.getStudy(mSession, mProgress.index);

		AudioPlayer.release(mPlayer);
		
		if(mLesson.isSpecialLesson()) {
			try {
				AssetFileDescriptor assetFileDescriptor = getAssets().openFd("audio/" + study.getExample());

				long startOffset = assetFileDescriptor.getStartOffset();
				long length = assetFileDescriptor.getLength();
				mPlayer = AudioPlayer.create(assetFileDescriptor.getFileDescriptor(), startOffset, length, new CompareProgressListener());
				assetFileDescriptor.close();

			} catch(Exception ex) {
				mPlayer = null;
				if(!isFinishing()) {
					new AlertDialog.Builder(ComparingActivity.this, R.style.MyDialogStyle)
					.setMessage("Opening asset file failed - " + study.getExample())
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		} else {
			mPlayer = AudioPlayer.create(CacheUtils.getCachePath(this, study.getExample()), new CompareProgressListener());
		}

		return mPlayer != null;
	}

	/**
	 * The external cache is tried first on Froyo and later, and the internal cache is used
	 * whenever that is null. The fixed name "recorded" means only one recording exists at a time.
	 */
	public final File getRecordFile() {
		File dir = null;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dir = getExternalCacheDir();
		}

		if(dir == null) {
			dir = getCacheDir();
		}

		return new File(dir, "recorded");
	}

	@Override
	public String toString() {
		return "ComparingActivity";
	}
}
