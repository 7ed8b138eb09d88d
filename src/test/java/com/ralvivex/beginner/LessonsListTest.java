/*
 * Covers the level one lesson list: its titles, how a tapped row expands to the studying pane and
 * collapses again, and how stored progress keys change the expanded row's button text, enabled
 * sessions, check marks and stars. Progress is written into preferences before the list opens, so
 * the adapter sees it from its first build. Rows are built fresh with a null convert view, except
 * in the reuse check, which hands lesson 2's view back for lesson 1 to show that its state is
 * reset. The levelOne and row helpers are also used by the lesson start and download tests.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.Prefs;

import com.ralvivex.beginner.activity.LessonsListActivity;
import com.ralvivex.beginner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A level card opens that level's lessons; rows expand, collapse and show progress. */
@RunWith(RobolectricTestRunner.class)
public class LessonsListTest
{
	/** Opens level 1 ("Very Berry Basic") from the home screen. */
	static LessonsListActivity levelOne(MainActivity main)
	{
		// The basic card is level 1, which the action-bar title check below confirms.
		main.findViewById(R.id.icll_basic).performClick();
		TestSupport.idle();
		return TestSupport.follow(main, LessonsListActivity.class);
	}

	/** The row the list shows at a position (0 is the header). */
	static View row(LessonsListActivity list, int position)
	{
		// A null convert view makes the adapter inflate a new row on each call, so a row must be
		// fetched again after a click to see its changed state.
		return list.adapter.getView(position, null, list.listView);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void levelCardListsItsLessonsWithProgress()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Stored progress: lesson 2 past its first study session, lesson 3 completed with best 450.
		Prefs.putInt(context, "SECTION_L02", 2);
		Prefs.putBoolean(context, "COMPLETED_03", true);
		Prefs.putInt(context, "point_03", 450);

		LessonsListActivity list = levelOne(TestSupport.home());
		assertEquals("Very Berry Basic", ((TextView) list.findViewById(R.id.tv_actionbar_title)).getText().toString());
		// 11 is the header at position 0 plus ten lesson rows, which is why titles are read from
		// positions 1 to 10.
		assertEquals(11, list.adapter.getCount());
		String[] titles = new String[10];
		for (int i = 1; i <= 10; i++)
		{
			titles[i - 1] = text(row(list, i), R.id.tv_title);
		}
		assertEquals(Arrays.asList("Hello!", "My Family", "Colors", "Food", "Numbers", "Animals", "My Body", "At School",
				"Clothes", "Weather"), Arrays.asList(titles));

		// A tap expands a row, the contractor collapses it again.
		row(list, 1).findViewById(R.id.ll_normal_pane).performClick();
		// Fetched again, since the view clicked above was built before the row expanded.
		View expanded = row(list, 1);
		assertEquals(View.VISIBLE, expanded.findViewById(R.id.ll_studying_pane).getVisibility());
		assertEquals(View.GONE, expanded.findViewById(R.id.ll_normal_pane).getVisibility());
		assertEquals("Start Lesson!", text(expanded, R.id.tv_start_lesson));
		// Lesson 1 has no stored progress, so its first study session is not yet enabled.
		assertFalse(expanded.findViewById(R.id.ll_studysession1).isEnabled());
		expanded.findViewById(R.id.ll_studying_pane_contractor).performClick();
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_studying_pane).getVisibility());

		row(list, 2).findViewById(R.id.ll_normal_pane).performClick();
		View studying = row(list, 2);
		// SECTION_L02 = 2 gives Studying..., session 1 checked, session 2 enabled and the quiz
		// still locked.
		assertEquals("Studying...", text(studying, R.id.tv_start_lesson));
		assertTrue(studying.findViewById(R.id.ll_studysession2).isEnabled());
		assertFalse(studying.findViewById(R.id.ll_quiz).isEnabled());
		assertEquals(View.VISIBLE, studying.findViewById(R.id.iv_study_session1_check).getVisibility());
		assertEquals(View.GONE, studying.findViewById(R.id.iv_study_session2_check).getVisibility());
		assertEquals(View.VISIBLE, studying.findViewById(R.id.iv_study_session20).getVisibility());
		// Scrolled so that the row is reused for lesson 1, not started: no highlight of lesson 2 stays.
		View reused = list.adapter.getView(1, studying, list.listView);
		assertEquals("Start Lesson!", text(reused, R.id.tv_start_lesson));
		assertEquals(View.GONE, reused.findViewById(R.id.iv_study_session20).getVisibility());

		row(list, 3).findViewById(R.id.ll_normal_pane).performClick();
		View completed = row(list, 3);
		// COMPLETED_03 with point_03 = 450 gives the completed text with the best score out of
		// 500, the final check enabled and all three stars shown.
		assertEquals("Completed! - 450/500", text(completed, R.id.tv_start_lesson));
		assertTrue(completed.findViewById(R.id.ll_final).isEnabled());
		for (int star : new int[] {R.id.iv_star10, R.id.iv_star20, R.id.iv_star30})
		{
			assertEquals(View.VISIBLE, completed.findViewById(star).getVisibility());
		}
	}
}
