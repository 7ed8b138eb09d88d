/*
 * Plays the audio examples of one lesson session as a playlist and keeps the screen in step with
 * the clip that is playing. onResume builds a fresh PlaybackDisplay and then calls setupViews,
 * which inflates the layout, reads the lesson and session from the launching intent and calls
 * updateStudyView; on the first pass that starts a background task which calls startPlayer.
 * PlaybackCallback receives progress and completion from AudioPlaylist and writes both the views
 * and displayState, so a layout rebuilt after rotation shows the same position. The Complete and
 * Skip buttons both open ComparingActivity, and its OK result is passed back up before this screen
 * finishes.
 */
package com.ralvivex.beginner.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.audio.lesson.AudioPlaylist;
import app.audio.lesson.CacheUtils;
import app.audio.lesson.EventLogger;
import app.playback.PlaybackDisplay;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.model.Study;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Also listens to the seek bar, so that a user drag can seek the playlist through
 * onProgressChanged.
 */
public class ListeningActivity extends ActionbarBaseActivity implements SeekBar.OnSeekBarChangeListener {
	@Override
	public String toString() {
		return "ListeningActivity";
	}

	public ImageView backgroundImage;

	/**
	 * Both values are read again from the intent extras on every setupViews call; session is a bit
	 * set tested against 0x10 and 0x20.
	 */
	public Lesson lesson;
	public int session;
	public SeekBar progressIndicator;

	public ImageView playButton;
	public ImageView pauseButton;
	public ImageView skipButton;
	public TextView timeFrameText;
	
	public TextView completeToNextButton;
	public TextView skipToNextButton;
	public TextView sessionTitleText;

	/**
	 * Stays null until startPlayer succeeds, and every handler that touches it checks for null
	 * first, so the buttons do nothing while loading or after a failed load.
	 */
	public AudioPlaylist audioPlayer;
	/**
	 * Holds what the views must show (index, progress fraction, time text, paused, loaded,
	 * finished), so setupViews and updateStudyView can rebuild the views from it after a layout
	 * reload.
	 */
	public PlaybackDisplay displayState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh display state on every resume resets position, progress and finished. It must
		// exist before setupViews runs, because setupViews reads finished.
		displayState = new PlaybackDisplay();
		setupViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Playback is released when the screen leaves the foreground, and onResume then starts
		// from a new display state.
		AudioPlaylist.release(audioPlayer);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		EventLogger.logEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
		
		// Only the landscape and portrait values rebuild the layout; any other orientation value
		// is logged but leaves the views as they are.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
			setupViews();
		}
	}


	public final void setupViews() {
		// Inflating the layout again replaces every view, which is why all view fields are looked
		// up again below and the listeners are attached again.
		setContentView(R.layout.activity_listening);
		
		Intent intent = getIntent();
		// The launching intent must carry a "lesson" extra and a "session" int; a missing extras
		// bundle makes getExtras return null and this line throws.
		lesson = (Lesson) intent.getExtras().get("lesson");
		session = intent.getExtras().getInt("session");

		setupToolbar();

		backgroundImage = (ImageView)findViewById(R.id.rl_session_main);
		progressIndicator = (SeekBar)findViewById(R.id.progress_indicator);
		
		// A range of 0 to 100 matches the progress*100 scaling used when drawing and the value
		// passed to seekTo.
		progressIndicator.setMax(100);
		progressIndicator.setOnSeekBarChangeListener(this);
		playButton = (ImageView)findViewById(R.id.iv_play);
		pauseButton = (ImageView)findViewById(R.id.iv_pause);
		skipButton = (ImageView)findViewById(R.id.iv_skip);
		timeFrameText = (TextView)findViewById(R.id.tv_time_frame);

		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
	
		completeToNextButton = (TextView)findViewById(R.id.tv_complete_to_next_button);
		skipToNextButton = (TextView)findViewById(R.id.tv_skip_to_next_button);
		sessionTitleText = (TextView)findViewById(R.id.session_study_title);
		
		// Complete is enabled only after the playlist has finished once (finished is set in
		// onComplete), and Skip only before that.
		skipToNextButton.setEnabled(!displayState.finished);
		completeToNextButton.setEnabled(displayState.finished);
		
		completeToNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListeningActivity.this, ComparingActivity.class);
				intent.putExtra("session", getSession(ListeningActivity.this));
				intent.putExtra("lesson", getLesson(ListeningActivity.this));
				// Request code 259 is the one onActivityResult handles to pass the result upward.
				ListeningActivity.this.startActivityWithAd(intent, 259);
				
				EventLogger.logEvent(getApplication(), "Complete Pressed in Study Session - Listening"+getSession(ListeningActivity.this), getLesson(ListeningActivity.this).getTitle());
			}
			
		});
		
		skipToNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListeningActivity.this, ComparingActivity.class);
				intent.putExtra("session", getSession(ListeningActivity.this));
				intent.putExtra("lesson", getLesson(ListeningActivity.this));
				ListeningActivity.this.startActivityWithAd(intent, 259);
				
				EventLogger.logEvent(getApplication(), "Skip Pressed in Study Session - Listening"+getSession(ListeningActivity.this), getLesson(ListeningActivity.this).getTitle());
			}
			
		});
		
		// The session bits choose the title: 0x10 or 0x30 gives "1/2", 0x20 gives "2/2", and a
		// value with neither bit keeps the current title.
		if ((session & 0x10) != 0) {
			setActionBarTitle("Study Session 1/2");
		} else if ((session & 0x20) != 0) {
			setActionBarTitle("Study Session 2/2");
		}
		
		updateStudyView(lesson, session);
		
		EventLogger.logScreenView(getApplication(), "Session Study Screen - Listening " + session);
	}
	

	@Override
	public void setActionBarTitle(String title) {
		TextView titleView = (TextView)findViewById(R.id.tv_actionbar_title);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
		}
	}

	public final void updateStudyView(Lesson lesson, int session) {
		// displayState.position picks the study within this session; it is 0 on a fresh state and
		// later comes from the playlist's current index.
		Study study = lesson.getStudyAt(session, displayState.position);
		
		loadImage(lesson.getImageUrl(this, study.getWord()));
		sessionTitleText.setText(study.getTranslation());
		timeFrameText.setText(displayState.timeText);
		playButton.setEnabled(true);
		skipButton.setEnabled(true);
		// The stored progress is a fraction, so 0.42 draws as 42 on the 0–100 bar.
		progressIndicator.setProgress((int) (displayState.progress*100));
		
		// paused true means idle or paused, so Play is shown; false means audio is running, so
		// Pause is shown.
		if (displayState.paused) {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}
		
		// loaded is false only on a fresh display state, so this runs once per resume. Play and
		// skip stay disabled until the background work ends.
		if (!displayState.loaded) {
			// onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
			// thread, so the player is built off the main thread while the button states change on
			// it.
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					playButton.setEnabled(false);
					skipButton.setEnabled(false);
				}
				
				@Override
				public Void doInBackground(Void... params) {
					// A player is built only when the field is still null, so an existing player
					// object is reused.
					if (audioPlayer == null) {
						startPlayer(lesson, session);
					}
					return null;
				}
				
				@Override
				public void onPostExecute(Void param) {
					super.onPostExecute(param);
					// If startPlayer failed, audioPlayer stays null, loaded stays false and play
					// and skip stay disabled.
					if (audioPlayer != null) {
						displayState.loaded = true;
						// A newly loaded playlist is shown from its first item, index 0.
						displayState.position = 0;
						displayState.timeText = audioPlayer.formatTime();
						timeFrameText.setText(audioPlayer.formatTime());
						playButton.setEnabled(true);
						skipButton.setEnabled(true);
					}
				}
			};
			
			task.execute();
		}
	}

	public void loadImage(String imageUrl) {
		// A null or empty URL skips loading, so the background keeps whatever image it had.
		if (imageUrl != null && !imageUrl.equals("")) {
			RequestCreator request = Picasso.with(this).load(imageUrl);
			request.placeholder(R.drawable.placeholder_image);
			request.into(this.backgroundImage);
		}
	}

	public final void startPlayer(Lesson lesson, int session) {
		// Special lessons play audio bundled in the app's assets; other lessons play files from
		// the cache directory.
		if (lesson.isSpecialLesson()) {
			ArrayList<AssetFileDescriptor> descriptors = new ArrayList<AssetFileDescriptor>();
			try {
				for (int i = 0; i < lesson.getStudyListSize(session); i++) {
					Study study = lesson.getStudyAt(session, i);
					// Each study's example names a file under the "audio/" asset folder, in the
					// same order as the study list, so playlist index i matches
					// getStudyAt(session, i).
					descriptors.add(getAssets().openFd("audio/" + study.getExample()));
				}
				audioPlayer = AudioPlaylist.create(descriptors, this, new PlaybackCallback(lesson, session));
			} catch (IOException e) {
				e.printStackTrace();
				// On failure, every descriptor already opened is closed so none is left open, and
				// errors while closing are ignored.
				for (AssetFileDescriptor descriptor : descriptors) {
					try {
						descriptor.close();
					} catch (IOException closeFailed) {
					}
				}
				audioPlayer = null;
			}
		} else {
			try {
				ArrayList<String> paths = new ArrayList<String>();
				String cachePath = null;
				for (int i = 0; i < lesson.getStudyListSize(session); i++) {
					// Each study's example is turned into a cache path, keeping the same order as
					// the study list.
					cachePath = CacheUtils.getCachePath(this, lesson.getStudyAt(session, i).getExample());
					paths.add(cachePath);
				}
				audioPlayer = AudioPlaylist.createFromPaths(paths, this, new PlaybackCallback(lesson, session));
			} catch (Exception e) {
				e.printStackTrace();
				audioPlayer = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result from ComparingActivity leaves this screen open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch(requestCode) {
		case 259:
			// The result data from ComparingActivity is forwarded unchanged to whoever started
			// this screen, and this screen closes.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
	@Override
	public void onActionBarLeftButtonClicked(View button) {
		super.onActionBarLeftButtonClicked(button);
		onBackPressed();
	}
	
	private void setupToolbar() {
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		
		setLeftButtonIcon(R.drawable.ic_toolbar_goback_white);
		
		int studySession;
		boolean firstSession = (session & 0x10) != 0;
		boolean secondSession = (session & 0x20) != 0;
		
		// The bookmark key is 16 unless only the 0x20 bit is set: session 0x20 gives 32, while
		// 0x10, 0x30 and 0 all give 16.
		if (firstSession || !secondSession) {
			studySession = 16;
		} else {
			studySession = 32;
		}
		
		// setup images
		if (lesson.isBookmarked(this, studySession)) {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white);
		} else {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white_off);
		}
	}
	
	@Override
	public void onActionBarRightButtonClicked(View button) {
		// toggle the bookmark and update the view
		int studySession;
		boolean firstSession = (session & 0x10) != 0;
		boolean secondSession = (session & 0x20) != 0;
		
		if (firstSession || !secondSession) {
			studySession = 16;
		} else {
			studySession = 32;
		}

		// The stored bookmark state is read, negated, written back, and then the icon is set to
		// match the new value.
		boolean isBookmarked = !lesson.isBookmarked(this, studySession);
		lesson.setBookmark(this, studySession, isBookmarked);
		if (isBookmarked) {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white);
		} else {
			setRightButtonIcon(R.drawable.ic_menu_bookmark_white_off);
		}
	}

	
	public void onClickPause(View view) {
		AudioPlaylist.pausePlaylist(audioPlayer);
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		// Recording paused lets a rebuilt layout show Play again.
		displayState.paused = true;
	}

	public void onClickPlay(View view) {
		// With no player loaded, the tap is ignored and the buttons are left as they are.
		if (audioPlayer != null) {
			// An active playlist resumes where it paused; otherwise it starts over. If start
			// returns false the buttons are left unchanged.
			if (audioPlayer.isActive()) {
				audioPlayer.resume();
			} else {
				final boolean canPlay = audioPlayer.start();
				if (!canPlay) {
					return;
				}
			}
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			displayState.paused = false;
		}
	}


	public void onClickSkip(View view) {
		EventLogger.logEvent(getApplication(), "Skip Pressed in Study Session - Listening"+this.session, this.lesson.getTitle());
		if (audioPlayer != null) {
			// Skipping moves to the next clip and plays it, so the display switches to the playing
			// state.
			displayState.paused = false;
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			audioPlayer.next();
		}
	}

	/**
	 * The index field holds the session value passed to startPlayer and is used as the first
	 * argument of getStudyAt, the same way session is used elsewhere.
	 */
	public class PlaybackCallback implements AudioPlaylist.PlaylistListener {

		public Lesson lesson;
		public int index;

		public PlaybackCallback(Lesson lesson, int index) {
			this.lesson = lesson;
			this.index = index;
		}

		@Override
		public void onProgress(float progress) {
			try {
				// The state is written before the views are updated, so a layout rebuilt
				// mid-playback shows the current clip and time.
				displayState.position = audioPlayer.getCurrentIndex();
				displayState.progress = progress;
				displayState.timeText = audioPlayer.formatTime();

				Study study = lesson.getStudyAt(index, audioPlayer.getCurrentIndex());

				// Setting the progress from code reports fromUser as false to onProgressChanged,
				// so this update does not trigger a seek.
				progressIndicator.setProgress((int)(progress*100));
				timeFrameText.setText(audioPlayer.formatTime());
				loadImage(lesson.getImageUrl(ListeningActivity.this, study.getWord()));
				sessionTitleText.setText(study.getTranslation());
			} catch (Exception e) {
			}
		}

		@Override
		public void onComplete() {
			// Once set, finished stays true until the next resume, so Complete stays enabled
			// and Skip disabled.
			AudioPlaylist.release(audioPlayer);
			// Any exception thrown by these updates is caught and ignored, so any steps after the
			// throw are skipped without notice.
			try {
				displayState.position = audioPlayer.getCurrentIndex();
				displayState.progress = 0;
				displayState.paused = true;
				displayState.timeText = audioPlayer.formatTime();
				displayState.finished = true;

				Study study = lesson.getStudyAt(index, audioPlayer.getCurrentIndex());

				progressIndicator.setProgress(0);
				timeFrameText.setText(audioPlayer.formatTime());
				loadImage(lesson.getImageUrl(ListeningActivity.this, study.getWord()));
				sessionTitleText.setText(study.getTranslation());
				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);

				completeToNextButton.setEnabled(displayState.finished);
				skipToNextButton.setEnabled(!displayState.finished);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { 
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek; the progress value is on the 0–100 scale set in setupViews.
		if (fromUser && audioPlayer != null) {
			displayState.paused = false;
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			audioPlayer.seekTo(progress);
		}
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Static accessors through which the anonymous click listeners read the activity's session and
	 * lesson.
	 */
	public static int getSession(ListeningActivity activity) {
		return activity.session;
	}

	public static Lesson getLesson(ListeningActivity activity) {
		return activity.lesson;
	}

	public static void startPlayer(ListeningActivity activity, Lesson lesson, int session) {
		activity.startPlayer(lesson, session);
	}
	
}
