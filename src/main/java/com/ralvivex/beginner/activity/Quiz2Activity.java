/*
 * Runs the second quiz of a lesson one sentence at a time. The user fills in words in a
 * QuizSentenceView, and Check scores that quiz and shows coloured feedback with a sound. Two
 * seconds later animateQuizOut fades the result out, and QuizAdvanceListener then clears
 * showingResult, advances quizState.index and calls resetQuizView. initViews rebuilds every view
 * field on each resume and on each landscape or portrait change, so it must run before anything
 * touches those fields. The Complete button returns the lesson and a passed flag through
 * setResult. quizState and soundPlayer are shared with QuizAdvanceListener and HideMarkRunnable.
 */
package com.ralvivex.beginner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.lesson.AudioPlayer;
import app.audio.lesson.EventLogger;
import app.playback.CycleCounter;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.model.Quiz;
import com.ralvivex.beginner.widget.QuizOptionContainerLayout;
import com.ralvivex.beginner.widget.QuizSentenceView;

import java.util.ArrayList;

public class Quiz2Activity extends ActionbarBaseActivity {

	/**
	 * Read again on every initViews. getOrientationType compares these two values instead of using
	 * the current Configuration.
	 */
	public int screenWidth;
	public int screenHeight;

	/**
	 * Holds the current quiz index and the showingResult flag. QuizAdvanceListener reads and
	 * changes both.
	 */
	public CycleCounter quizState;

	public Lesson lesson;

	public QuizOptionContainerLayout optionContainer;

	public QuizSentenceView sentenceView;
	public LinearLayout sentencesLayout;

	public ImageView checkButton;
	public LinearLayout checkResultLayout;
	public FrameLayout resultFrame;
	public ImageView resultImage;
	public TextView resultText;
	public TextView resultPointText;

	public TextView nextButton;

	public LinearLayout nextLayout;
	public LinearLayout rootView;
	public ArrayList<Quiz> quizzes;

  /**
   * The sound that is currently loaded. playResultSound, QuizAdvanceListener and HideMarkRunnable
   * each release it before it is replaced or dropped.
   */
  public AudioPlayer soundPlayer;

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

		// A new CycleCounter is made on every resume, so the quiz position and the showingResult flag
		// start over each time the screen comes back.
		quizState = new CycleCounter();
		initViews();
	}

	@Override
	public String toString() {
		return "Quiz2Activity";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		EventLogger.logEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
		// Any other orientation value leaves the current views untouched.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
			case Configuration.ORIENTATION_PORTRAIT:
				initViews();
				break;
		}
	}

	public final void initViews() {

		// Setting the layout again discards the old views, so every view field below has to be
		// looked up once more.
		setContentView(R.layout.activity_quiz2);

		screenWidth = EngLearningBeginnerApp.getScreenWidth(this);
		screenHeight = EngLearningBeginnerApp.getScreenHeight(this);

		lesson = (Lesson) getIntent().getExtras().get("lesson");

		// A missing "lesson" extra finishes the activity before any view field is set or
		// resetQuizView runs.
		if (lesson == null) {
			finish();
			return;
		}

		// The options and the score sum use this shuffled list, but the sentence view takes its
		// quiz from lesson.getSecondQuiz by index.
		quizzes = lesson.getShuffledSecondQuizzes();

		// Option container
		optionContainer = (QuizOptionContainerLayout) findViewById(R.id.qocl_container);

		// Sentence layout (contain sentence view)
		sentencesLayout = (LinearLayout) findViewById(R.id.ll_sentences);
		checkButton = (ImageView) findViewById(R.id.iv_check);
		checkResultLayout = (LinearLayout) findViewById(R.id.ll_check_result);
		resultFrame = (FrameLayout) findViewById(R.id.qzrView);
		resultImage = (ImageView) findViewById(R.id.iv_quiz1_result);
		resultText = (TextView) findViewById(R.id.tv_quiz1_result_text);
		resultPointText = (TextView) findViewById(R.id.tv_quiz1_result_point);
		resultPointText.setVisibility(View.GONE);

		nextLayout = (LinearLayout) findViewById(R.id.ll_next);
		rootView = (LinearLayout) findViewById(R.id.rootView);
		setupToolbar();

		nextButton = (TextView) findViewById(R.id.tv_next_button);
		nextButton.setText("Complete");
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = null;
				boolean passedValue = true;

				// A score value of 0 returns passed=false and leaves the section alone. Otherwise
				// the section is set to 4 before the lesson goes into the result.
				if (getLesson(Quiz2Activity.this).getScoreValue() == 0) {
					data = new Intent();
					data.putExtra("lesson", getLesson(Quiz2Activity.this));
					passedValue = false;
				}
				else {
					data = new Intent();
					getLesson(Quiz2Activity.this).setSection(Quiz2Activity.this, 4);
					data.putExtra("lesson", getLesson(Quiz2Activity.this));
					passedValue = true;
				}

				data.putExtra("passed", passedValue);
				setResult(RESULT_OK, data);
				finish();

				// This still runs after finish(), because finish() does not end the click handler.
				EventLogger.logEvent(getApplication(), "Next Pressed in Quiz2", getLesson(Quiz2Activity.this).getTitle());
			}
		});

		setActionBarTitle("Quiz");
		resetQuizView();

		EventLogger.logScreenView(getApplication(), "Quiz2 Screen" + lesson.toString());
	}

	private void setupToolbar() {

		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		setLeftButtonIcon(R.drawable.ic_toolbar_goback_white);

		// The same value, 48, goes to both isBookmarked and setBookmark, so the icon and the
		// toggle refer to one bookmark.
		boolean isBookmarked = lesson.isBookmarked(this, 48);
		int imageResId = (isBookmarked ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
		setRightButtonIcon(imageResId);
	}

	@Override
	public void setActionBarTitle(String title) {

		TextView tv = (TextView) findViewById(R.id.tv_actionbar_title);
		// With the null check this method can run when the layout has no title view.
		if (tv != null) {
			tv.setText(title);
			tv.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Shows one editable sentence view for the quiz at quizState.index and removes the previous
	 * one.
	 */
	public final void addSentenceView() {

		// Only one sentence view is ever shown, because the layout is cleared before the new view
		// is added.
		Quiz q = lesson.getSecondQuiz(quizState.index);
		sentencesLayout.removeAllViews();

		sentenceView = new QuizSentenceView(this);
		sentenceView.setEditable(true);
		sentenceView.setQuizWordEnteredListener(new QuizSentenceView.QuizWordListener() {

			@Override
			public void onWordEntered(EditText wordTextView) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(wordTextView.getWindowToken(), 0);

				// Landscape uses half the screen width, for example 1920 gives 960. Portrait and
				// undefined use the full width.
				int width = getOrientationType() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth;
				sentenceView.setWidth(width);
				// Check is enabled only after the quiz holds a user answer.
				checkButton.setEnabled(sentenceView.getQuiz().hasUserAnswer());
			}
		});
		int width = getOrientationType() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth;
		sentenceView.setQuizAndWidth(width, q);
		sentenceView.setBackgroundResource(R.drawable.clickable_overlay_transparent_bg);
		sentencesLayout.addView(sentenceView);
	}

	public final AudioPlayer playResultSound(Context context, boolean succeed) {

    // The previous sound is released first, so at most one result sound stays loaded.
    AudioPlayer.release(soundPlayer);

		String soundFile = (succeed ? SuccessSoundFile : FailSoundFile);
		AudioPlayer player = null;

		try {
			AssetFileDescriptor soundFileDesc = context.getAssets().openFd(soundFile);
			player = AudioPlayer.create(soundFileDesc.getFileDescriptor(), soundFileDesc.getStartOffset(),
				soundFileDesc.getLength(), null);
			soundFileDesc.close();
		}
		catch (Exception ex) {
			player = null;
		}

		return player;
	}

	public void onClickCheck(View view) {

		// The entered words are scored here, before getResult reads the result.
		sentenceView.updateCurrentStatus();
		int score = sentenceView.getQuiz().getResult();

		// Once every second quiz is scored, all results in quizzes are summed. For example, three
		// results of 1 save 3 * 40 = 120.
		if (lesson.areAllSecondQuizzesScored()) {
			int totalsum = 0;

			for (Quiz q : quizzes) {
				totalsum += q.getResult();
			}

			lesson.saveSecondQuizScore(this, totalsum * 40);
		}
		showResult(score);

		// The result stays on screen for 2000 ms before the fade-out starts.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				animateQuizOut();
			}
		}, 2000);

		EventLogger.logEvent(getApplication(), "Check Pressed in Quiz2", lesson.getTitle());
	}

	public void showResult(int score) {

		// While showingResult is set, resetQuizView keeps Check disabled. QuizAdvanceListener
		// clears the flag.
		quizState.showingResult = true;
		// Check is disabled while a result is shown.
		checkButton.setEnabled(false);

		// Only a score above 0 counts as correct. A score of 0 or below shows the incorrect state.
		boolean success = (score > 0);
		String text;
		String color;
		int imageResId;

		if (success) {
      soundPlayer = playResultSound(this, true);

			color = "#0063a2";
			text = "Correct";
			imageResId = R.drawable.quiz_great;
		}
		else {
      soundPlayer = playResultSound(this, false);

			color = "#757575";
			text = "Incorrect";
			imageResId = R.drawable.quiz_try;
		}

		// resetQuizView restores the root background colour for the next quiz.
		rootView.setBackgroundColor(Color.parseColor(color));
		resultFrame.setBackgroundColor(Color.parseColor(color));
		resultImage.setImageResource(imageResId);
		resultText.setText(text);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.scale_in_fade);
		resultFrame.startAnimation(a);

		checkResultLayout.setVisibility(View.VISIBLE);
	}

	public void animateQuizOut() {

		Animation a = AnimationUtils.loadAnimation(this, R.anim.scale_out_fade);
		resultFrame.startAnimation(a);

		// Move on to the next quiz when the animation ends
		a.setAnimationListener(new QuizAdvanceListener(this));
	}

  private static final String SuccessSoundFile = "tada.wav";
  private static final String FailSoundFile = "critical.wav";

	/**
	 * Rebuilds the options and the sentence view for quizState.index.
	 */
	public final void resetQuizView() {

		rootView.setBackgroundColor(Color.parseColor("#00a24f"));
		checkButton.setVisibility(View.VISIBLE);

		checkResultLayout.setVisibility(View.GONE);

		int width = getOrientationType() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth;

		optionContainer.setOptions(width, quizzes);
		addSentenceView();
		// Check stays disabled while a result is showing, and also while the current quiz has no
		// answer.
		checkButton.setEnabled(!quizState.showingResult && lesson.getSecondQuiz(quizState.index).hasUserAnswer());
		// Complete is enabled only once every second quiz is scored.
		nextButton.setEnabled(lesson.areAllSecondQuizzesScored());
	}

	public int getOrientationType() {

		if (screenWidth > screenHeight) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else if (screenHeight > screenWidth) {
			return Configuration.ORIENTATION_PORTRAIT;
		}
		// A square screen gives undefined, and every width check treats that like portrait.
		return Configuration.ORIENTATION_UNDEFINED;
	}

	@Override
	public void onActionBarLeftButtonClicked(View v) {
		super.onActionBarLeftButtonClicked(v);

		onBackPressed();
	}

	@Override
	public void onActionBarRightButtonClicked(View v) {
		// Flips the bookmark state and then updates the icon to match it.
		boolean isNowBookmarked = !lesson.isBookmarked(this, 48);
		lesson.setBookmark(this, 48, isNowBookmarked);

		// Change icon
		setRightButtonIcon(isNowBookmarked ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

  /**
   * These static accessors are how QuizAdvanceListener reaches the lesson and the reset step.
   */
  public static Lesson getLesson(Quiz2Activity component) {
    return component.lesson;
  }

  public static void resetQuizViewFor(Quiz2Activity component) {
    component.resetQuizView();
  }

}
