/*
 * Shows a screen where the learner rates how well they understood a lesson on five radio levels,
 * and offers a study button and a quiz button based on that rating. The lesson and a final-check
 * flag are read from the launching intent on every resume. The chosen level survives recreation
 * through the saved instance state. Each button returns the lesson with a numeric session code
 * through setResult and then finishes. In final-check mode the quiz button marks the lesson
 * complete, shows stars for its score, and returns its result from the completion sound's end
 * callback.
 */
package com.ralvivex.beginner.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.lesson.AudioPlayer;
import app.audio.lesson.EventLogger;
import app.util.Prefs;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;

import java.util.Locale;

public class CheckUnderstoodActivity extends ActionbarBaseActivity {



	public Lesson lesson;
	public boolean isFinalCheck = false;
	public AudioPlayer audioPlayer;
	/**
	 * Holds the view id of the checked radio button, not a number from one to five; -1 means
	 * nothing is chosen, which makes showLevelState clear the group and hide the image and both
	 * buttons.
	 */
	public int checkedLevel = -1;

	///////////////////////////////////////////////////////////////////////////
	/// Activity Life-Cycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_understood);

		if (savedInstanceState != null) {
			// The rb_level_1 default applies only when the key is absent; onSaveInstanceState
			// always writes it, so a restored bundle carries the previous id, including -1.
			checkedLevel = savedInstanceState.getInt("checked_level", R.id.rb_level_1);
		}
	}


	///////////////////////////////////////////////////////////////////////////
	/// Event Handlers
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();


		// Runs on every resume, so the title, toolbar and button listeners are rebuilt and
		// checkedLevel is re-applied each time the screen returns to the foreground.
		loadIntentExtras();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The completion sound may still be playing when the screen goes away.
		AudioPlayer.release(audioPlayer);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so the restore in onCreate can read it back.
		outState.putInt("checked_level", checkedLevel);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



	///////////////////////////////////////////////////////////////////////////
	/// View Event Handlers
	///////////////////////////////////////////////////////////////////////////

	public void onClickUnderstoodLevel(View v) {
		ImageView levelIv = (ImageView) findViewById(R.id.iv_understood_level);
		LinearLayout gotoQuizContainer   = (LinearLayout) findViewById(R.id.ll_goto_quiz_container);
		LinearLayout gotoStudyContainer  = (LinearLayout) findViewById(R.id.ll_goto_study_session_container);

		// Levels 1–2 offer only study; level 3 also offers the quiz only in a final check; levels
		// 4–5 offer both. This mapping is repeated in showLevelState, so both must change
		// together.
		if (v.getId() == R.id.rb_level_1 || v.getId() == R.id.rb_level_2) {
			levelIv.setVisibility(View.VISIBLE);
			levelIv.setImageResource(R.drawable.understood_difficult);
			gotoQuizContainer.setVisibility(View.INVISIBLE);
			gotoStudyContainer.setVisibility(View.VISIBLE);
		}
		else if (v.getId() == R.id.rb_level_3) {
			levelIv.setVisibility(View.VISIBLE);
			levelIv.setImageResource(R.drawable.understood_a_little);
			gotoStudyContainer.setVisibility(View.VISIBLE);
			if (isFinalCheck == true)
				gotoQuizContainer.setVisibility(View.VISIBLE);
			else
				gotoQuizContainer.setVisibility(View.INVISIBLE);
		}
		else if (v.getId() == R.id.rb_level_4 || v.getId() == R.id.rb_level_5) {
			levelIv.setVisibility(View.VISIBLE);
			levelIv.setImageResource(R.drawable.understood_too_easy);
			gotoQuizContainer.setVisibility(View.VISIBLE);
			gotoStudyContainer.setVisibility(View.VISIBLE);
		}
		else {
			// Clicks from any other view leave checkedLevel unchanged.
			return;
		}
		
		// Stored only for a recognised level, so the next showLevelState reproduces this same
		// layout.
		checkedLevel = v.getId();
	}




	///////////////////////////////////////////////////////////////////////////
	/// Functions
	///////////////////////////////////////////////////////////////////////////

	public final void loadIntentExtras() {
		Intent intent = getIntent();
		// Both the "lesson" and "final" extras must be present; the cast and the unboxing of
		// "final" throw otherwise.
		lesson = (Lesson)intent.getExtras().get("lesson");
		isFinalCheck = (Boolean)intent.getExtras().get("final");

		// Must run after lesson and isFinalCheck are set, because it reads the lesson's bookmark
		// state.
		setupToolbar();
		if (isFinalCheck)
			setActionBarTitle("Final Check");
		else
			setActionBarTitle(lesson.getTitle());

		showLevelState(lesson);

		EventLogger.logScreenView(getApplication(), "Check Validation Screen");
	}


	public final void showLevelState(final Lesson lesson) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_understood_level);
		// RadioGroup.check(-1) clears the selection, matching the nothing-chosen branch below.
		radioGroup.check(checkedLevel);

		ImageView levelIv = (ImageView) findViewById(R.id.iv_understood_level);
		LinearLayout gotoQuizContainer   = (LinearLayout) findViewById(R.id.ll_goto_quiz_container);
		LinearLayout gotoStudyContainer  = (LinearLayout) findViewById(R.id.ll_goto_study_session_container);

		if (checkedLevel == R.id.rb_level_1 || checkedLevel == R.id.rb_level_2) {
			levelIv.setVisibility(View.VISIBLE);
			levelIv.setImageResource(R.drawable.understood_difficult);
			gotoQuizContainer.setVisibility(View.INVISIBLE);
			gotoStudyContainer.setVisibility(View.VISIBLE);
		}
		else if (checkedLevel == R.id.rb_level_3) {
			levelIv.setVisibility(View.VISIBLE);
			levelIv.setImageResource(R.drawable.understood_a_little);
			gotoStudyContainer.setVisibility(View.VISIBLE);
			if (isFinalCheck == true)
				gotoQuizContainer.setVisibility(View.VISIBLE);
			else
				gotoQuizContainer.setVisibility(View.INVISIBLE);
		}
		else if (checkedLevel == R.id.rb_level_4 || checkedLevel == R.id.rb_level_5) {
			levelIv.setVisibility(View.VISIBLE);
			levelIv.setImageResource(R.drawable.understood_too_easy);
			gotoQuizContainer.setVisibility(View.VISIBLE);
			gotoStudyContainer.setVisibility(View.VISIBLE);
		}
		else {
			// Reached when no level has been picked yet, for example on first launch with
			// checkedLevel still -1.
			levelIv.setVisibility(View.INVISIBLE);
			gotoQuizContainer.setVisibility(View.INVISIBLE);
			gotoStudyContainer.setVisibility(View.INVISIBLE);
		}

		TextView gotoStudySessionTV	 = (TextView) findViewById(R.id.tv_goto_study_session_button);
		TextView gotoQuizTV			 = (TextView) findViewById(R.id.tv_goto_quiz_button);
		final RelativeLayout completedMarkIv = (RelativeLayout) findViewById(R.id.rl_completed_mark);
		final ImageView iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		final ImageView iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		final ImageView iv_star3 = (ImageView) findViewById(R.id.iv_star3);

		if (isFinalCheck == false) {
			gotoStudySessionTV.setText("Go To Study Session");
			gotoQuizTV.setText("Go To Quiz!");
		}
		else {
			gotoStudySessionTV.setText("Repeat Study Session");
			gotoQuizTV.setText("COMPLETE LESSON!");
		}

		gotoStudySessionTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns session code 16 with section 1. finish() only schedules closing, so the
				// preference and log calls after it still run.
				lesson.setSection(CheckUnderstoodActivity.this, 1);
				intent.putExtra("lesson", lesson);
				intent.putExtra("session", 16);
				CheckUnderstoodActivity.this.setResult(RESULT_OK, intent);
				CheckUnderstoodActivity.this.finish();

				// The key carries the lesson level as two digits, for example level 3 gives
				// "ENABLED_03".
				Prefs.putBoolean(CheckUnderstoodActivity.this, String.format(Locale.US, "ENABLED_%02d", lesson.getLevel()), true);
				EventLogger.logEvent(CheckUnderstoodActivity.this.getApplication(), (isFinalCheck == true ? "Repeat Study Session" : "Go To Study Session") + " Pressed", lesson.getTitle());
			}
		});


		gotoQuizTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(CheckUnderstoodActivity.this.getApplication(), (isFinalCheck == true ? "COMPLETE LESSON!" : "Go To Quiz!") + " Pressed", lesson.getTitle());
				// Sets the same enabled flag as the study button before branching.
				Prefs.putBoolean(CheckUnderstoodActivity.this, String.format(Locale.US, "ENABLED_%02d", lesson.getLevel()), true);

				if (isFinalCheck == true) {
					// Final check: the lesson is completed and collapsed, and the next lesson, if
					// there is one, saves its level before the stars are drawn.
					lesson.markCompleted(CheckUnderstoodActivity.this);
					lesson.collapse(CheckUnderstoodActivity.this);

					if (lesson.getNextLesson() != null)
						lesson.getNextLesson().saveLevel(CheckUnderstoodActivity.this);
					// A score of 1 shows only star3, 2 shows star2 and star3, and 3 shows all
					// three; any other score leaves the stars as they were.
					if (lesson.getScoreFor(CheckUnderstoodActivity.this) == 1) {
						iv_star1.setVisibility(View.GONE);
						iv_star2.setVisibility(View.GONE);
						iv_star3.setVisibility(View.VISIBLE);
					} else if (lesson.getScoreFor(CheckUnderstoodActivity.this) == 2) {
						iv_star1.setVisibility(View.GONE);
						iv_star2.setVisibility(View.VISIBLE);
						iv_star3.setVisibility(View.VISIBLE);
					} else if (lesson.getScoreFor(CheckUnderstoodActivity.this) == 3) {
						iv_star1.setVisibility(View.VISIBLE);
						iv_star2.setVisibility(View.VISIBLE);
						iv_star3.setVisibility(View.VISIBLE);
					}
					completedMarkIv.setVisibility(View.VISIBLE);

					// Frees any player from an earlier tap before a new one is created, so
					// repeated taps do not leave older players behind.
					AudioPlayer.release(audioPlayer);
					try {
						AssetManager am = getAssets();
						// Play the completion sound, then return the result when it ends
						AssetFileDescriptor afd = am.openFd("completed.wav");
						long offset = afd.getStartOffset();
						long length = afd.getLength();
						// The asset lives inside the package file, so the player is given the
						// shared descriptor plus this asset's offset and length rather than a
						// whole file.
						audioPlayer = AudioPlayer.create(afd.getFileDescriptor(), offset, length, new AudioPlayer.PlayerListener() {

							@Override
							public void onProgress(float progress) {
							}

							@Override
							public void onProgress(int msec, int total_duration) {
							}

							@Override
							public void onComplete() {
								// Session code 64 is returned only once the sound finishes, so the
								// completed mark and stars stay visible while it plays.
								Intent intent = new Intent();
								intent.putExtra("lesson", lesson);
								intent.putExtra("session", 64);
								CheckUnderstoodActivity.this.setResult(RESULT_OK, intent);
								CheckUnderstoodActivity.this.finish();
							}
						});
						// Closed right after create returns.
						afd.close();
					} catch (Exception e) {
					}
				}
				else {
					// Not a final check: the result returns session code 48 with section 3, after
					// the lesson's score is reset and cleared.
					Intent intent = new Intent();
					intent.putExtra("lesson", lesson);

					lesson.setSection(CheckUnderstoodActivity.this, 3);
					lesson.resetScore(CheckUnderstoodActivity.this);
					lesson.clearScore(CheckUnderstoodActivity.this);
					intent.putExtra("session", 48);
					CheckUnderstoodActivity.this.setResult(RESULT_OK, intent);
					CheckUnderstoodActivity.this.finish();
				}
			}
		});
	}

	@Override
	public String toString() {
		return "CheckUnderstoodActivity";
	}



	///////////////////////////////////////////////////////////////////////////
	/// Action Bar Handlers
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onActionBarRightButtonClicked(View v) {
		// Uses the same key, 64, that setupToolbar reads to pick the initial icon.
		boolean bIsBookmark = !lesson.isBookmarked(this, 64);
		lesson.setBookmark(this, 64, bIsBookmark);
		setRightButtonIcon(bIsBookmark ? R.drawable.ic_menu_bookmark : R.drawable.ic_menu_bookmark_off);
	}

	@Override
	public void onActionBarLeftButtonClicked(View v) {
		super.onActionBarLeftButtonClicked(v);
		// Sends the left button through the normal back path.
		onBackPressed();
	}

	/**
	 * Always shows the back button; the bookmark button on the right is shown only during a final
	 * check.
	 */
	private void setupToolbar() {
		setLeftButtonVisible(true);
		setLeftButtonIcon(R.drawable.ic_toolbar_goback);
		
		if (isFinalCheck) {
			setRightButtonVisible(true);
			setRightButtonIcon(lesson.isBookmarked(this, 64) ? R.drawable.ic_menu_bookmark : R.drawable.ic_menu_bookmark_off);
		}
	}
}
