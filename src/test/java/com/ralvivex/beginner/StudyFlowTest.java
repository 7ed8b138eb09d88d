/*
 * Walks lesson 1 of level one through its screens as a learner would: from a list row to the
 * lesson start and the understanding check, then listening, comparing, the picture exercise and
 * both quizzes. Each hop follows the intent the current screen started. Each return hands a
 * finished screen's result to its parent with returnTo. Media durations are fixed through the
 * shadow media player, so timed progress can be checked by moving the main looper's clock. The
 * fields start and list hold the screens that check last passed through, so back only works after
 * check.
 */
package com.ralvivex.beginner;

import static com.ralvivex.beginner.TestSupport.follow;
import static com.ralvivex.beginner.TestSupport.returnTo;
import static com.ralvivex.beginner.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.lesson.DatabaseHelper;
import app.util.Prefs;

import com.ralvivex.beginner.activity.CheckUnderstoodActivity;
import com.ralvivex.beginner.activity.ComparingActivity;
import com.ralvivex.beginner.activity.ExerciseActivity;
import com.ralvivex.beginner.activity.LessonStartActivity;
import com.ralvivex.beginner.activity.LessonsListActivity;
import com.ralvivex.beginner.activity.ListeningActivity;
import com.ralvivex.beginner.activity.Quiz1Activity;
import com.ralvivex.beginner.activity.Quiz2Activity;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.widget.SessionValidateMainView;
import com.ralvivex.beginner.widget.SessionValidateSubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.time.Duration;

/** Lesson 1's understanding check, study session and quizzes, reached from its list row. */
@RunWith(RobolectricTestRunner.class)
public class StudyFlowTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by check and read by back, so that the check's result can be passed through the same
	 * lesson start.
	 */
	private LessonStartActivity start;
	private LessonsListActivity list;

	/** The lesson start (or final check start) of lesson 1 on the list: play its audio, then Next. */
	private CheckUnderstoodActivity check(int partId)
	{
		TestSupport.tapLessonOnePart(list, partId);
		start = follow(list, LessonStartActivity.class);
		tap(start.mainView.playButton);
		tap(start.nextButton);
		return follow(start, CheckUnderstoodActivity.class);
	}

	/** The check's choice goes back through the lesson start to the list. */
	private void back(CheckUnderstoodActivity check)
	{
		// The order matters: returnTo asserts that the child has finished, and the lesson start
		// only finishes once it has the check's result, so the list's hop has to come second.
		returnTo(start, check);
		returnTo(list, start);
	}

	private static void later(int millis)
	{
		// Moves the main looper's clock forward and runs every delayed callback that falls due,
		// which is how playback progress and timed feedback are reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean shown(View screen, int id)
	{
		// Unlike isShown, this looks only at the view's own visibility and not at its parents'.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Levels 1-5 give their feedback and ways on; the final check completes the lesson. */
	@Test
	public void understandingCheck()
	{
		// Every media source reports 1 s, which sets the length of the completion sound waited on
		// below.
		TestSupport.giveMediaDurations(1000);
		list = TestSupport.levelOne();
		CheckUnderstoodActivity check = check(R.id.tv_start_lesson);
		View screen = check.getWindow().getDecorView();
		// No way on is offered until a level is chosen. Level 2 shows the difficult picture and
		// offers the study session, level 3 offers no quiz yet, and level 5 offers the quiz.
		assertFalse(shown(screen, R.id.ll_goto_study_session_container));
		tap(screen.findViewById(R.id.rb_level_2));
		assertEquals(R.drawable.understood_difficult, shadowOf(((ImageView) screen.findViewById(R.id.iv_understood_level)).getDrawable()).getCreatedFromResId());
		assertTrue(shown(screen, R.id.ll_goto_study_session_container));
		assertFalse(shown(screen, R.id.ll_goto_quiz_container));
		tap(screen.findViewById(R.id.rb_level_3));
		assertFalse(shown(screen, R.id.ll_goto_quiz_container));
		tap(screen.findViewById(R.id.rb_level_5));
		assertTrue(shown(screen, R.id.ll_goto_quiz_container));

		// The quizzes passed with 400 points, as Quiz 2 leaves lesson 1 (two stars).
		DatabaseHelper.singleton = null;
		Lesson lesson = Lesson.loadLessons(app, DatabaseHelper.getInstance(app).getReadableDatabase(), 1).get(0);
		// These two calls store quiz progress directly, without running the quizzes; the list row
		// later reads it as 400/500 with two stars.
		lesson.setSection(app, 4);
		lesson.saveQuizScore(app, 300);
		list = TestSupport.levelOne();
		// The final check is opened through the row's final part, not its start part.
		check = check(R.id.ll_final);
		screen = check.getWindow().getDecorView();
		// On the final check, even level 3 offers the way on, now labelled as completing the
		// lesson.
		tap(screen.findViewById(R.id.rb_level_3));
		TextView complete = screen.findViewById(R.id.tv_goto_quiz_button);
		assertEquals("COMPLETE LESSON!", complete.getText().toString());
		tap(complete);
		assertTrue(shown(screen, R.id.rl_completed_mark));
		// Two stars means star1 is hidden while star2 and star3 show.
		assertFalse(shown(screen, R.id.iv_star1));
		assertTrue(shown(screen, R.id.iv_star2) && shown(screen, R.id.iv_star3));
		assertTrue(Prefs.getBoolean(app, "COMPLETED_01", false));
		assertFalse("the result waits for the completion sound", check.isFinishing());
		// The completion sound lasts 1 s, so 1.5 s is enough for the check to end and set its
		// result.
		later(1500);
		assertEquals(64, shadowOf(check).getResultIntent().getIntExtra("session", 0));
		back(check);
		assertFalse(list.isFinishing());
		// A fresh list reads the stored completion; child 1 is lesson 1's row, as tapLessonOnePart
		// also uses it.
		View row = TestSupport.levelOne().listView.getChildAt(1);
		assertEquals("Completed! - 400/500", ((TextView) row.findViewById(R.id.tv_start_lesson)).getText().toString());
		assertTrue(shown(row, R.id.iv_star20) && shown(row, R.id.iv_star30) && !shown(row, R.id.iv_star10));
	}

	/** Understood a little: back to the study session, which the list opens as a listening session. */
	private ListeningActivity listening()
	{
		list = TestSupport.levelOne();
		CheckUnderstoodActivity check = check(R.id.tv_start_lesson);
		// Level 1 offers the way back to the study session, and the list, given that result, opens
		// the listening screen.
		tap(check.findViewById(R.id.rb_level_1));
		tap(check.findViewById(R.id.tv_goto_study_session_button));
		back(check);
		ListeningActivity listening = follow(list, ListeningActivity.class);
		// The playlist is set up on a background thread.
		TestSupport.waitUntil(() -> listening.playButton.isEnabled());
		return listening;
	}

	/** Picasso has put the loaded picture, not the placeholder, into the view. */
	private static void assertPicture(ImageView view)
	{
		// A BitmapDrawable is not enough alone, since the placeholder may be one too; the resource
		// check tells them apart.
		TestSupport.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_image);
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Lesson 1's first session plays its four items (4 s each plus a 2 s pause) with their texts. */
	@Test
	public void listeningSession()
	{
		// Each item lasts 4 s. With a 2 s pause after each, the four items give the 24 s total
		// shown in the time frame.
		TestSupport.giveMediaDurations(4000);
		ListeningActivity listening = listening();
		assertEquals("Study Session 1/2", text(listening, R.id.tv_actionbar_title));
		assertEquals("hello", text(listening, R.id.session_study_title));
		assertPicture(listening.backgroundImage);
		assertEquals("00:00/00:24", text(listening, R.id.tv_time_frame));
		assertTrue(listening.skipToNextButton.isEnabled());
		assertFalse(listening.completeToNextButton.isEnabled());
		tap(listening.playButton);
		// At 2.6 s into the first item, the clock shows whole seconds only: 00:02.
		later(2600);
		assertEquals("00:02/00:24", text(listening, R.id.tv_time_frame));
		tap(listening.pauseButton);
		// While paused, a further second passes without moving the clock.
		later(1000);
		assertEquals("00:02/00:24", text(listening, R.id.tv_time_frame));
		assertTrue(listening.playButton.isShown());
		// Skip starts item 2 at 6 s, one 4 s item plus its 2 s pause.
		tap(listening.skipButton);
		assertEquals("goodbye", text(listening, R.id.session_study_title));
		assertEquals("00:06/00:24", text(listening, R.id.tv_time_frame));
		SeekBar seek = listening.progressIndicator;
		// A press and release near the right end of the seek bar jumps to the last item, "friend",
		// at 18 s (3 × 6 s).
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
		{
			seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seek.getWidth() - 1, seek.getHeight() / 2f, 0));
		}
		TestSupport.idle();
		assertEquals("friend", text(listening, R.id.session_study_title));
		assertEquals("00:18/00:24", text(listening, R.id.tv_time_frame));
		// Skipping past the last item wraps to the first. Only after that full round is Complete
		// enabled and skip-to-next disabled.
		tap(listening.skipButton);
		assertEquals("hello", text(listening, R.id.session_study_title));
		assertTrue(listening.completeToNextButton.isEnabled());
		assertFalse(listening.skipToNextButton.isEnabled());
		tap(listening.completeToNextButton);
		// Completing the listening session opens comparing for session 16.
		assertEquals(16, follow(listening, ComparingActivity.class).mSession);
	}

	/** Hear the model, record (asking for the microphone first), compare both, count the items. */
	@Test
	public void comparing() throws Exception
	{
		TestSupport.giveMediaDurations(1000);
		ListeningActivity listening = listening();
		// Skip-to-next leaves listening early and still opens comparing.
		tap(listening.skipToNextButton);
		ComparingActivity comparing = follow(listening, ComparingActivity.class);
		// The step number and the total are separate labels, read together as 01/04.
		assertEquals("01/04", text(comparing, R.id.tv_step_label) + text(comparing, R.id.tv_step_total_label));
		assertEquals("hello", text(comparing, R.id.session_study_title));
		// Compare stays disabled until a take has been recorded.
		assertFalse(comparing.mCompareButton.isEnabled());
		tap(comparing.mListenButton);
		later(500);
		// Half a second into the 1 s model, the listen indicator is about half full; by 1.5 s it
		// is hidden.
		assertEquals(0.5f, comparing.mListenIndicator.getProgress(), 0.1f);
		later(1000);
		assertFalse(comparing.mListenIndicator.isShown());

		tap(comparing.mRecordButton);
		// Without the microphone, the record tap only asks for it and does not start recording.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(comparing).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(comparing.mStopRecordButton.isShown());
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The permission result is delivered the way the system would after the user allows it,
		// and recording then starts, showing the stop button.
		comparing.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(comparing.mStopRecordButton.isShown());
		// The microphone's part: the recorder writes the learner's take.
		Files.write(comparing.getRecordFile().toPath(), new byte[64]);
		tap(comparing.mStopRecordButton);
		tap(comparing.mCompareButton);
		// Compare plays the 1 s model and then the 1 s take, so the indicator covers 2 s: 0.5 s is
		// a quarter and 1.5 s is three quarters, by which time the take is playing.
		later(500);
		assertEquals(0.25f, comparing.mCompareIndicator.getProgress(), 0.1f);
		later(1000);
		assertEquals(0.75f, comparing.mCompareIndicator.getProgress(), 0.1f);
		assertEquals("the second half plays the take", DataSource.toDataSource(comparing.getRecordFile().getPath()),
				shadowOf(comparing.mPlayer.mediaPlayer).getDataSource());
		later(1000);
		assertFalse(comparing.mCompareIndicator.isShown());

		// The next-step control has no field, so it is taken as the fifth child of the compare
		// button's parent.
		View next = ((ViewGroup) comparing.mCompareButton.getParent()).getChildAt(4);
		// Next moves through steps 02, 03, 04 and wraps to 01. Complete stays disabled until that
		// wrap, and skip is disabled once the round is done.
		for (String step : new String[] {"02", "03", "04", "01"})
		{
			assertFalse(comparing.mSessionComplete.isEnabled());
			tap(next);
			assertEquals(step, text(comparing, R.id.tv_step_label));
		}
		assertFalse(comparing.mSessionSkip.isEnabled());
		tap(comparing.mSessionComplete);
		assertEquals(16, follow(comparing, ExerciseActivity.class).session);
	}

	/** Pick the picture of the word; wrong is marked and cleared, right plays the word and moves on. */
	@Test
	public void pictureExercise() throws Exception
	{
		// The right-answer sound (tada.wav) lasts 5 s, longer than the word played after it; all else 1 s.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		DataSource tada = DataSource.toDataSource("asset@" + app.getAssets().openFd("tada.wav").getStartOffset());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(tada) ? 5000 : 1000, 0));
		ListeningActivity listening = listening();
		tap(listening.skipToNextButton);
		ComparingActivity comparing = follow(listening, ComparingActivity.class);
		// Session skip goes to the exercise without stepping through the items.
		tap(comparing.mSessionSkip);
		ExerciseActivity exercise = follow(comparing, ExerciseActivity.class);
		SessionValidateMainView view = exercise.view;
		SessionValidateSubView[] pictures = {view.firstView, view.secondView, view.thirdView, view.fourthView};
		assertPicture(pictures[3].image);
		assertFalse(exercise.checkButton.isEnabled());
		// Picture 2 is wrong for the first word. It is marked incorrect, the mark clears after
		// about 1.1 s, and check is disabled again until a new choice is made.
		tap(pictures[1]);
		assertTrue(pictures[1].selectedFrame.isShown());
		tap(exercise.checkButton);
		assertTrue(pictures[1].incorrectFrame.isShown());
		later(1100);
		assertFalse(pictures[1].incorrectFrame.isShown());
		assertFalse(exercise.checkButton.isEnabled());
		String[] words = {"hello", "goodbye", "name", "friend"};
		MediaPlayer rightSound = null;
		// Picture i is the right one for word i, and step label i+1 names that word.
		for (int i = 0; i < 4; i++)
		{
			assertEquals((i + 1) + words[i], text(exercise, R.id.tv_step_label) + text(exercise, R.id.session_study_title));
			assertFalse(exercise.completeToNext.isEnabled());
			tap(pictures[i]);
			tap(exercise.checkButton);
			assertTrue(pictures[i].correctFrame.isShown());
			if (i > 0)
			{
				// Each right answer makes a new player for its sound and lets the previous one go,
				// which ends in the END state.
				assertEquals("the earlier right-answer sound is let go", ShadowMediaPlayer.State.END, shadowOf(rightSound).getState());
			}
			rightSound = exercise.correctOrIncorrectPlayer.mediaPlayer;
			later(2000);
		}
		assertFalse(exercise.skipToNext.isEnabled());
		// Completing the exercise opens listening for session 17, the session's second half,
		// starting at "morning".
		tap(exercise.completeToNext);
		ListeningActivity second = follow(exercise, ListeningActivity.class);
		assertEquals(17, second.session);
		assertEquals("morning", text(second, R.id.session_study_title));

		// The end of the session's second half sends session 32 back through every screen to the list.
		tap(second.skipToNextButton);
		ComparingActivity comparing2 = follow(second, ComparingActivity.class);
		tap(comparing2.mSessionSkip);
		ExerciseActivity exercise2 = follow(comparing2, ExerciseActivity.class);
		// Skip-to-next on the second half's exercise finishes the session and shows the completed
		// mark.
		tap(exercise2.skipToNext);
		assertTrue(shown(exercise2.getWindow().getDecorView(), R.id.rl_completed_mark));
		later(1100);
		Activity[] screens = {list, listening, comparing, exercise, second, comparing2, exercise2};
		// Each screen was started by the one before it in the array, so results are handed back
		// from the last screen to the list.
		for (int i = screens.length - 1; i > 0; i--)
		{
			returnTo(screens[i - 1], screens[i]);
		}
		assertEquals(32, list.activeSession);
		View row = TestSupport.levelOne().listView.getChildAt(1);
		// With session 1 done, the row marks it checked and enables session 2.
		assertTrue(row.findViewById(R.id.ll_studysession2).isEnabled());
		assertTrue(shown(row, R.id.iv_study_session1_check));
	}

	/** Understood well: on to the quiz, which the list opens. */
	private Quiz1Activity openQuiz1()
	{
		list = TestSupport.levelOne();
		CheckUnderstoodActivity check = check(R.id.tv_start_lesson);
		// Level 4 offers the quiz, and the list, given that result, opens quiz 1.
		tap(check.findViewById(R.id.rb_level_4));
		tap(check.findViewById(R.id.tv_goto_quiz_button));
		back(check);
		return follow(list, Quiz1Activity.class);
	}

	/** Drags the option {@code word} onto a sentence: the press starts the drag, the framework delivers the drop. */
	private static void drop(Quiz1Activity quiz, int sentence, String word)
	{
		// Every option row is searched, and the word is matched ignoring case and surrounding
		// spaces.
		for (int row = 0; row < quiz.optionContainer.getChildCount(); row++)
		{
			ViewGroup options = (ViewGroup) quiz.optionContainer.getChildAt(row);
			for (int i = 0; i < options.getChildCount(); i++)
			{
				View option = options.getChildAt(i);
				if (((TextView) option).getText().toString().trim().equalsIgnoreCase(word))
				{
					// The press alone starts the drag; the drag events below stand for what the
					// framework would deliver.
					option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
					View target = quiz.sentenceViews.get(sentence);
					int[] layer = new int[2];
					int[] at = new int[2];
					quiz.dragLayer.getLocationOnScreen(layer);
					target.getLocationOnScreen(at);
					// The app aims the drop one option height above the finger.
					float x = at[0] - layer[0] + target.getWidth() / 2f;
					float y = at[1] - layer[1] + target.getHeight() / 2f + option.getHeight();
					// The three events are sent in the order the framework uses for a completed
					// drag.
					for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
					{
						quiz.dragLayer.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
					}
					TestSupport.idle();
					return;
				}
			}
		}
		// No option with that word is on screen.
		throw new AssertionError("no option " + word);
	}

	private static String answer(Quiz1Activity quiz, int sentence)
	{
		return quiz.sentenceViews.get(sentence).getQuiz().getCorrectAnswer();
	}

	/** Drop words into the five blanks, check, see picture and points, retry, go on to quiz 2. */
	@Test
	public void quiz1()
	{
		TestSupport.giveMediaDurations(1000);
		Quiz1Activity quiz = openQuiz1();
		assertEquals(5, quiz.sentenceViews.size());
		for (int i = 0; i < 4; i++)
		{
			// Sentences 0–2 get their own answers and sentence 3 gets sentence 4's. Sentence 4
			// then gets sentence 3's, so three of five are right: Good 3/5.
			drop(quiz, i, answer(quiz, i == 3 ? 4 : i));
			assertFalse("check needs every blank filled", quiz.checkButton.isEnabled());
		}
		drop(quiz, 4, answer(quiz, 3));
		tap(quiz.checkButton);
		assertEquals("Good 3/5", text(quiz, R.id.tv_quiz1_result_text) + " " + text(quiz, R.id.tv_quiz1_result_point));
		assertEquals(R.drawable.quiz_good, shadowOf(quiz.resultImage.getDrawable()).getCreatedFromResId());
		assertTrue(quiz.nextButton.isEnabled());
		// Retry clears the blanks, so check is disabled again.
		tap(quiz.retryButton);
		assertFalse(quiz.checkButton.isEnabled());
		for (int i = 0; i < 5; i++)
		{
			drop(quiz, i, answer(quiz, i));
		}
		tap(quiz.checkButton);
		assertEquals("Great! 5/5", text(quiz, R.id.tv_quiz1_result_text) + " " + text(quiz, R.id.tv_quiz1_result_point));
		assertEquals(R.drawable.quiz_great, shadowOf(quiz.resultImage.getDrawable()).getCreatedFromResId());
		tap(quiz.nextButton);
		// Quiz 1 hands session 49 on to quiz 2.
		assertEquals(49, follow(quiz, Quiz2Activity.class).getIntent().getIntExtra("session", 0));
	}

	/** Quiz 1 answered with each sentence given the answer {@code shift} sentences on (0: all right), then Next. */
	private Quiz2Activity quiz2(Quiz1Activity quiz, int shift)
	{
		for (int i = 0; i < 5; i++)
		{
			// With shift 1, sentence i gets sentence i+1's answer, and sentence 4 gets sentence
			// 0's.
			drop(quiz, i, answer(quiz, (i + shift) % 5));
		}
		tap(quiz.checkButton);
		tap(quiz.nextButton);
		return follow(quiz, Quiz2Activity.class);
	}

	/** Types each sentence's answer ({@code shift} as above) and checks it, seeing Correct or Incorrect. */
	private static void answer(Quiz2Activity quiz, int shift)
	{
		for (int i = 0; i < 5; i++)
		{
			EditText blank = quiz.sentenceView.currentItem.editText;
			// The answer is typed and then confirmed with the keyboard's done action, as a learner
			// would.
			blank.setText(quiz.lesson.getSecondQuiz((i + shift) % 5).getCorrectAnswer());
			blank.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertFalse(quiz.nextButton.isEnabled());
			tap(quiz.checkButton);
			assertEquals(shift == 0 ? "Correct" : "Incorrect", text(quiz, R.id.tv_quiz1_result_text));
			// 2.6 s lets the Correct or Incorrect feedback pass and the next sentence come up.
			later(2600);
		}
	}

	/** Type the five blanks, check each, see the completed mark; passed goes back to the list. */
	@Test
	public void quiz2()
	{
		TestSupport.giveMediaDurations(1000);
		Quiz1Activity quiz1 = openQuiz1();
		Quiz2Activity quiz = quiz2(quiz1, 0);
		answer(quiz, 0);
		assertTrue(shown(quiz.getWindow().getDecorView(), R.id.rl_completed_mark));
		tap(quiz.nextButton);
		// Next on a passed quiz 2 finishes with passed set.
		assertTrue(shadowOf(quiz).getResultIntent().getBooleanExtra("passed", false));
		returnTo(quiz1, quiz);
		returnTo(list, quiz1);
		// A pass leaves session 64 active, stores the best score of 500, and moves lesson 1 to
		// section 4.
		assertEquals(64, list.activeSession);
		assertEquals(500, Prefs.getInt(app, "point_01", 0));
		assertEquals(4, Prefs.getInt(app, "SECTION_L01", 0));
	}

	/** Both quizzes all wrong: Keep trying, then the failed mark; not passed, no best score, the quiz stays next. */
	@Test
	public void quizzesFailed()
	{
		TestSupport.giveMediaDurations(1000);
		Quiz1Activity quiz1 = openQuiz1();
		Quiz2Activity quiz = quiz2(quiz1, 1);
		assertEquals("Keep trying 0/5", text(quiz1, R.id.tv_quiz1_result_text) + " " + text(quiz1, R.id.tv_quiz1_result_point));
		answer(quiz, 1);
		assertTrue(shown(quiz.getWindow().getDecorView(), R.id.rl_failed_mark));
		assertFalse(shown(quiz.getWindow().getDecorView(), R.id.rl_completed_mark));
		tap(quiz.nextButton);
		assertFalse(shadowOf(quiz).getResultIntent().getBooleanExtra("passed", true));
		returnTo(quiz1, quiz);
		returnTo(list, quiz1);
		// A fail leaves session 48 active, stores no best score, and keeps lesson 1 at section 3,
		// so the quiz stays next.
		assertEquals(48, list.activeSession);
		assertEquals(0, Prefs.getInt(app, "point_01", 0));
		assertEquals(3, Prefs.getInt(app, "SECTION_L01", 0));
	}

	/** Session 2's exercise opens its second half's listening; Back there shows the exercise again. */
	@Test
	public void backFromTheNextListeningSession()
	{
		TestSupport.giveMediaDurations(1000);
		// Cleared so getInstance opens the database again before lesson 1 is moved to section 2.
		DatabaseHelper.singleton = null;
		// Session 1 done, as its exercise leaves lesson 1.
		Lesson.loadLessons(app, DatabaseHelper.getInstance(app).getReadableDatabase(), 1).get(0).setSection(app, 2);
		list = TestSupport.levelOne();
		TestSupport.tapLessonOnePart(list, R.id.ll_studysession2);
		ListeningActivity listening = follow(list, ListeningActivity.class);
		tap(listening.skipToNextButton);
		ComparingActivity comparing = follow(listening, ComparingActivity.class);
		tap(comparing.mSessionSkip);
		// The exercise is built through a controller so that it can later be paused, stopped and
		// restarted like a screen left behind and returned to.
		ActivityController<ExerciseActivity> controller =
				Robolectric.buildActivity(ExerciseActivity.class, shadowOf(comparing).getNextStartedActivity()).setup();
		ExerciseActivity exercise = controller.get();
		assertEquals("Hello, I am Tom.", text(exercise, R.id.session_study_title));
		// Skip-to-next on session 2's exercise opens the next listening session, 33, while the
		// exercise moves to the background.
		tap(exercise.skipToNext);
		controller.pause().stop();
		assertEquals(33, follow(exercise, ListeningActivity.class).session);
		// Coming back restarts and resumes the same exercise, which still shows its item.
		controller.restart().resume();
		TestSupport.idle();
		assertEquals("Hello, I am Tom.", text(exercise, R.id.session_study_title));
	}
}
