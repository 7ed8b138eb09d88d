package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.Prefs;

import com.ralvivex.beginner.activity.CheckUnderstoodActivity;
import com.ralvivex.beginner.activity.LessonStartActivity;
import com.ralvivex.beginner.activity.LessonsListActivity;
import com.ralvivex.beginner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The final check of a level's lessons, up to the last one, back to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LevelProgressTest
{
	/** Hands a finished screen's result to the screen that started it, as Android does. */
	private static void returnTo(Activity parent, Activity child)
	{
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		TestSupport.idle();
	}

	/** From the list row: Final Check, play, Next, "too easy", COMPLETE LESSON!, back to the list. */
	private static void completeLesson(LessonsListActivity list, int lesson) throws Exception
	{
		LessonsListTest.row(list, lesson).findViewById(R.id.ll_normal_pane).performClick();
		LessonsListTest.row(list, lesson).findViewById(R.id.ll_final).performClick();
		TestSupport.idle();
		LessonStartActivity start = TestSupport.follow(list, LessonStartActivity.class);
		assertEquals(View.VISIBLE, start.findViewById(R.id.tv_main_text).getVisibility());
		start.mainView.playButton.performClick();
		start.nextButton.performClick();
		TestSupport.idle();
		CheckUnderstoodActivity check = TestSupport.follow(start, CheckUnderstoodActivity.class);
		check.findViewById(R.id.rb_level_5).performClick();
		TextView complete = check.findViewById(R.id.tv_goto_quiz_button);
		assertEquals("COMPLETE LESSON!", complete.getText().toString());
		complete.performClick();
		// The result goes back once the completion sound has played.
		TestSupport.waitUntil(check::isFinishing);
		returnTo(start, check);
		returnTo(list, start);
	}

	@Test
	public void lastLessonOfALevelReturnsTheLevelAndHomeStoresTheNext() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.giveMediaDurations(500);
		// A learner with lessons 9 and 10 downloaded and studied up to their final checks.
		for (String lesson : new String[] {"09", "10"})
		{
			Prefs.putBoolean(app, "prepared_l" + lesson, true);
			Prefs.putInt(app, "SECTION_L" + lesson, 4);
		}
		MainActivity main = TestSupport.home();
		assertEquals(1, MainActivity.getStudyingLevel(main));
		LessonsListActivity list = LessonsListTest.levelOne(main);

		completeLesson(list, 9);
		assertFalse(list.isFinishing());
		assertTrue(Prefs.getBoolean(app, "COMPLETED_09", false));
		// The next lesson becomes the current one, opened in the list.
		assertEquals(10, Prefs.getInt(app, "CURRENT_STUDYING_LV01", 0));
		assertEquals(View.VISIBLE, LessonsListTest.row(list, 10).findViewById(R.id.ll_studying_pane).getVisibility());
		assertEquals(View.GONE, LessonsListTest.row(list, 9).findViewById(R.id.ll_studying_pane).getVisibility());

		completeLesson(list, 10);
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("level", 0));
		returnTo(main, list);
		assertEquals(2, MainActivity.getStudyingLevel(main));
	}

	@Test
	public void aTappedLevelIsStoredEvenWhenLeftUnfinished()
	{
		MainActivity main = TestSupport.home();
		main.findViewById(R.id.icll_simply).performClick();
		TestSupport.idle();
		LessonsListActivity list = TestSupport.follow(main, LessonsListActivity.class);
		assertEquals(1, list.adapter.getCount());
		assertEquals(3, MainActivity.getStudyingLevel(main));
		list.findViewById(R.id.ll_actionbar_left_button).performClick();
		returnTo(main, list);
		assertEquals(3, MainActivity.getStudyingLevel(main));
	}
}
