/*
 * Drives the bookmark screen from the home screen's right action-bar button, first with nothing
 * stored and then after two bookmarks are saved through the Lesson model. It checks the
 * empty-state text, each grid cell's title and bookmark kind, the cell picture's loading, and
 * which screen a tap opens with which lesson. Both bookmark screens come from the same home
 * activity, so the two bookmarks saved between the openings show only on the second screen.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.beginner.activity.BookmarkActivity;
import com.ralvivex.beginner.activity.LessonStartActivity;
import com.ralvivex.beginner.activity.ListeningActivity;
import com.ralvivex.beginner.activity.MainActivity;
import com.ralvivex.beginner.model.Lesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookmark screen from home's bookmark button. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest
{
	/**
	 * Clicks home's right action-bar button and builds the activity that click started, so each
	 * call yields a separate screen showing the bookmarks stored at that moment.
	 */
	private static BookmarkActivity bookmarks(MainActivity main)
	{
		main.findViewById(R.id.ll_actionbar_right_button).performClick();
		return TestSupport.follow(main, BookmarkActivity.class);
	}

	/**
	 * Taps a grid position, asserts the class of the screen it started and returns the lesson
	 * parcelled under the "lesson" extra; the position doubles as the item id.
	 */
	private static Lesson tapped(BookmarkActivity screen, GridView grid, int position, Class<?> opened)
	{
		// A null view works here only while the grid's item listener reads just the position and
		// id.
		grid.performItemClick(null, position, position);
		TestSupport.idle();
		// getNextStartedActivity removes the intent it returns, so each tap is checked against its
		// own intent.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		return intent.getParcelableExtra("lesson");
	}

	@Test
	public void bookmarkedPartsAreListedAndOpened() throws Exception
	{
		MainActivity main = TestSupport.home();
		BookmarkActivity empty = bookmarks(main);
		assertEquals(View.VISIBLE, empty.noBookmarkText.getVisibility());
		assertEquals(0, ((GridView) empty.findViewById(R.id.gv_bookmarks)).getAdapter().getCount());

		// Lesson 1's start and lesson 2's first study session bookmarked.
		Lesson lesson = new Lesson();
		// One Lesson object is reused: each setBookmark stores under the number set just before
		// it, giving one entry for lesson 1 (80) and one for lesson 2 (16).
		lesson.setNumber(1);
		lesson.setBookmark(main, 80, true);
		lesson.setNumber(2);
		lesson.setBookmark(main, 16, true);
		// The screen is opened again because the empty one above was built before these bookmarks
		// existed.
		BookmarkActivity screen = bookmarks(main);
		assertEquals(View.GONE, screen.noBookmarkText.getVisibility());
		GridView grid = screen.findViewById(R.id.gv_bookmarks);
		// Lesson 1's entry sits at position 0 and lesson 2's at 1, with 80 shown as the lesson
		// start and 16 as the first of two study sessions.
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Hello!", ((TextView) first.findViewById(R.id.tv_lesson_title)).getText().toString());
		assertEquals("Start Lesson", ((TextView) first.findViewById(R.id.tv_bookmark_type)).getText().toString());
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals("My Family", ((TextView) second.findViewById(R.id.tv_lesson_title)).getText().toString());
		assertEquals("Study session 1/2", ((TextView) second.findViewById(R.id.tv_bookmark_type)).getText().toString());
		// The placeholder gives way to the lesson's picture.
		ImageView picture = first.findViewById(R.id.iv_lesson_main);
		// The picture loads asynchronously, so this polls until the drawable no longer comes from
		// the placeholder resource.
		TestSupport.waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_image);

		assertEquals(1, tapped(screen, grid, 0, LessonStartActivity.class).getNumber());
		// A study-session bookmark opens the listening screen instead of the start screen, and the
		// parcelled lesson carries studies for the same value 16 it was saved with.
		Lesson study = tapped(screen, grid, 1, ListeningActivity.class);
		assertEquals(2, study.getNumber());
		assertFalse(study.getStudies(16).isEmpty());
	}
}
