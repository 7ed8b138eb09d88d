/*
 * Walks lesson 1's start screen from the level one list: the picture and thumbnail loading, Next
 * staying disabled until the audio is played, the bookmark icon toggling its stored state, and
 * Next releasing the player and opening the understanding check. The static start helper is also
 * used by the download tests, so a change to how a row is expanded and started affects them too.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralvivex.beginner.activity.CheckUnderstoodActivity;
import com.ralvivex.beginner.activity.LessonStartActivity;
import com.ralvivex.beginner.activity.LessonsListActivity;
import com.ralvivex.beginner.model.Lesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lesson 1's start screen: picture, audio, bookmark, Next. */
@RunWith(RobolectricTestRunner.class)
public class LessonStartTest
{
	/** Taps "Start Lesson!" on a lesson's expanded row. */
	static LessonStartActivity start(LessonsListActivity list, int lesson)
	{
		// The first click expands the row; row is called again because it inflates a fresh view,
		// which shows the expanded state with the Start Lesson button.
		LessonsListTest.row(list, lesson).findViewById(R.id.ll_normal_pane).performClick();
		LessonsListTest.row(list, lesson).findViewById(R.id.tv_start_lesson).performClick();
		TestSupport.idle();
		return TestSupport.follow(list, LessonStartActivity.class);
	}

	@Test
	public void lessonOneShowsItsPicturePlaysBookmarksAndGoesOn() throws Exception
	{
		// Sets the media duration the test environment reports before the screen prepares its
		// audio.
		TestSupport.giveMediaDurations(2000);
		LessonStartActivity start = start(LessonsListTest.levelOne(TestSupport.home()), 1);
		assertEquals(1, start.lesson.getNumber());
		// The main text stays hidden on a normal start; the final-check start shows it.
		assertEquals(View.GONE, start.findViewById(R.id.tv_main_text).getVisibility());
		TestSupport.waitUntil(() -> start.backgroundImage.getDrawable() != null && start.mainView.thumbnailView.getDrawable() != null);
		// Next is locked until the lesson audio has been played once.
		assertFalse(start.nextButton.isEnabled());

		start.mainView.playButton.performClick();
		assertNotNull(start.mediaPlayer);
		assertTrue(start.mediaPlayer.isPlaying());
		assertTrue(start.nextButton.isEnabled());

		ImageView bookmarkIcon = start.findViewById(R.id.iv_actionbar_right_button);
		// The icon's resource mirrors the stored state: off before the tap, on after it, with the
		// lesson start stored as bookmark 80.
		assertEquals(R.drawable.ic_menu_bookmark_white_off, shadowOf(bookmarkIcon.getDrawable()).getCreatedFromResId());
		start.findViewById(R.id.ll_actionbar_right_button).performClick();
		assertEquals(R.drawable.ic_menu_bookmark_white, shadowOf(bookmarkIcon.getDrawable()).getCreatedFromResId());
		assertTrue(start.lesson.isBookmarked(start, 80));
		start.findViewById(R.id.ll_actionbar_right_button).performClick();
		assertFalse(start.lesson.isBookmarked(start, 80));

		start.nextButton.performClick();
		TestSupport.idle();
		// Next releases the inner player, so the wrapper remains while its mediaPlayer field
		// becomes null.
		assertNull(start.mediaPlayer.mediaPlayer);
		Intent check = shadowOf(start).getNextStartedActivity();
		assertEquals(CheckUnderstoodActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(1, ((Lesson) check.getParcelableExtra("lesson")).getNumber());
		// The default true makes the check fail when the extra is missing, so the intent must
		// carry false explicitly.
		assertFalse(check.getBooleanExtra("final", true));
	}
}
