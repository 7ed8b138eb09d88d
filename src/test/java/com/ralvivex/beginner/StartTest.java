/*
 * Starts the app the way the launcher does, through the splash screen and the home screen. Before
 * that, it stores a returning learner's progress. It then checks each of the nine level cards for
 * its title, icon, active or inactive background, and star count. It also confirms that the
 * application reports only lessons 1 and 2 as prepared.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Prefs;

import com.ralvivex.beginner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher reaches the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherReachesHomeWithNineLevelCards()
	{
		EngLearningBeginnerApp app = (EngLearningBeginnerApp) RuntimeEnvironment.getApplication();
		assertTrue(app.isLessonPrepared(1) && app.isLessonPrepared(2));
		// Lesson 3 is not prepared, even though a best score is stored for it below.
		assertFalse(app.isLessonPrepared(3));
		// What a returning learner has stored: lesson 1 best 450 (3 stars), lesson 2 best 300 (1 star),
		// lesson 3 a best but not completed (no star), level 2 opened.
		Prefs.putBoolean(app, "COMPLETED_01", true);
		Prefs.putInt(app, "point_01", 450);
		Prefs.putBoolean(app, "COMPLETED_02", true);
		Prefs.putInt(app, "point_02", 300);
		Prefs.putInt(app, "point_03", 480);
		// This flag opens level 2, which is why the second card is drawn active.
		Prefs.putBoolean(app, "ENABLED_02", true);

		MainActivity main = TestSupport.home();
		int[] cells = {R.id.icll_basic, R.id.icll_easy, R.id.icll_simply, R.id.icll_medi, R.id.icll_middle,
				R.id.icll_medium, R.id.icll_hardly, R.id.icll_diffi, R.id.icll_final};
		int[] titles = {R.string.str_baic, R.string.str_easy, R.string.str_simply, R.string.str_medi, R.string.str_middle,
				R.string.str_medium, R.string.str_hardly, R.string.str_diffi, R.string.str_final};
		int[] icons = {R.drawable.ic_beginer, R.drawable.ic_easy, R.drawable.ic_simply, R.drawable.ic_medi, R.drawable.ic_middle,
				R.drawable.ic_medium, R.drawable.ic_hardly, R.drawable.ic_diffi, R.drawable.ic_final};
		// The cards, titles and icons are listed in level order, so index i of each array belongs
		// to the same card.
		for (int i = 0; i < 9; i++)
		{
			View cell = main.findViewById(cells[i]);
			assertTrue(cell.isShown());
			assertEquals(main.getString(titles[i]), ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) cell.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
			// Only the first two cards are active: level 1, plus level 2 opened by ENABLED_02.
			assertEquals(i < 2 ? R.drawable.home_item_active : R.drawable.home_item_deactive,
					shadowOf(cell.getBackground()).getCreatedFromResId());
			// The first card counts stars only from completed lessons: 3 for lesson 1's 450 plus 1
			// for lesson 2's 300 gives "04". Lesson 3's 480 adds none because it is not completed,
			// and every other level shows "00".
			assertEquals(i == 0 ? "04" : "00", ((TextView) cell.findViewById(R.id.tv_cell_point)).getText().toString());
		}
	}
}
