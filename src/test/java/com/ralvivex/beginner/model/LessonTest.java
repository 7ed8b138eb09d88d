/*
 * Robolectric tests that check Lesson against the shipped database and the app's shared
 * preferences: loading a level's lessons, saving and reloading each lesson's state, choosing
 * picture URLs, and ordering quizzes and exercises. Each test opens the database through db(),
 * then calls Lesson.loadLessons for level 1 before using the lessons it returns. Some tests first
 * set Lesson's static order arrays, so state left from earlier loads does not decide the order
 * under test.
 */
package com.ralvivex.beginner.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.audio.lesson.CacheUtils;
import app.audio.lesson.DatabaseHelper;
import app.lesson.StudyPage;

@RunWith(RobolectricTestRunner.class)
public class LessonTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	/** The shipped database, copied by the app on first open. */
	private SQLiteDatabase db()
	{
		// Clearing the singleton makes getInstance build a helper for this test's application
		// rather than return one made in an earlier test.
		DatabaseHelper.singleton = null;
		return DatabaseHelper.getInstance(app).getReadableDatabase();
	}

	/** Level N holds lessons (N-1)*10+1 to N*10, each linked to the next one of its level only. */
	@Test
	public void levelsHoldTheirTenLessonNumbersLinkedInOrder()
	{
		SQLiteDatabase db = db();
		List<Lesson> level = Lesson.loadLessons(app, db, 1);
		// Level 1 holds exactly lessons 1 to 10, while level 2 loads as an empty list from the
		// shipped data.
		assertEquals(10, level.size());
		for (int i = 0; i < 10; i++)
		{
			assertEquals(i + 1, level.get(i).getNumber());
			assertEquals(1, level.get(i).getLevel());
		}
		assertEquals("Hello!", level.get(0).getTitle());
		// The link is to the same object in the returned list, not to a copy.
		assertSame(level.get(1), level.get(0).getNextLesson());
		assertNull(level.get(9).getNextLesson());
		assertTrue(Lesson.loadLessons(app, db, 2).isEmpty());
	}

	/** State saved under a lesson's two-digit keys comes back when the list loads it again. */
	@Test
	public void savedStateIsKeyedByTheLessonNumber()
	{
		SQLiteDatabase db = db();
		List<Lesson> level = Lesson.loadLessons(app, db, 1);
		Lesson seven = level.get(6);
		// With nothing saved, lesson 7 is not completed and is at section 0, and lesson 1 counts
		// as current.
		assertFalse(seven.completed);
		assertEquals(0, seven.getSection());
		assertTrue(level.get(0).isCurrentLesson(app));
		seven.markCompleted(app);
		seven.setSection(app, 33);
		// Section 32 is stored under bookmark_07_20; the key's last part matches 32 in
		// hexadecimal.
		seven.setBookmark(app, 32, true);
		// saveLevel records lesson 7 as the level's current lesson and marks it expanded.
		seven.saveLevel(app);

		// The file is read directly so that any change to the key names breaks this test.
		SharedPreferences prefs = app.getSharedPreferences("EngListening", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("COMPLETED_07", false));
		assertEquals(33, prefs.getInt("SECTION_L07", 0));
		assertTrue(prefs.getBoolean("bookmark_07_20", false));
		assertEquals(7, prefs.getInt("CURRENT_STUDYING_LV01", 0));
		assertTrue(prefs.getBoolean("EXPANDED_07", false));

		// Reloading builds new Lesson objects, so the values checked below must come back from
		// preferences.
		level = Lesson.loadLessons(app, db, 1);
		Lesson again = level.get(6);
		assertTrue(again.completed);
		assertEquals(33, again.getSection());
		assertTrue(again.isBookmarked(app, 32));
		assertFalse(again.isBookmarked(app, 33));
		assertTrue(again.isCurrentLesson(app));
		// Making lesson 7 current leaves lesson 1 no longer current.
		assertFalse(level.get(0).isCurrentLesson(app));
		assertTrue(again.loadExpanded(app));
		// The expanded flag is kept per lesson, so lesson 6 stays collapsed.
		assertFalse(level.get(5).loadExpanded(app));
	}

	/** Lessons 1 and 2 ship their pictures in assets; others read the cache file their download writes. */
	@Test
	public void picturesComeFromAssetsForLessonsOneAndTwoElseFromTheCache() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SQLiteDatabase db = db();
		List<Lesson> level = Lesson.loadLessons(app, db, 1);
		Lesson two = level.get(1);
		Lesson three = level.get(2);
		assertTrue(level.get(0).isSpecialLesson() && two.isSpecialLesson());
		assertFalse(three.isSpecialLesson());

		assertEquals("file:///android_asset/lessonimages/2.jpg", two.getImageUrl(app, two.getImageName()));
		// Opening the asset throws if the file behind the URL is missing.
		app.getAssets().open("lessonimages/2.jpg").close();
		// A path with a folder such as l01/cat.jpg still maps into assets by its file name, even
		// for lesson 3.
		assertEquals("file:///android_asset/lessonimages/cat.jpg", three.getImageUrl(app, "l01/cat.jpg"));

		// Lesson 3's study page supplies the item names whose cache paths are expected below.
		StudyPage page = new StudyPage(3).loadFromDatabase(db);
		assertEquals("file:///" + CacheUtils.getCachePath(app, page.getItem(0).getName()),
				three.getImageUrl(app, three.getImageName()));
		assertEquals("file:///" + CacheUtils.getCachePath(app, page.getItem(2).getName()),
				three.getImageUrl(app, "red.jpg"));
		// A path in another lesson's folder maps to the cache file l05_cat.jpg, with the slash
		// turned into an underscore.
		assertEquals("file:///" + CacheUtils.getCachePath(app, "l05_cat.jpg"), two.getImageUrl(app, "l05/cat.jpg"));
	}

	/** getQuiz plays the lesson's five Quiz1 rows in a shuffled order; passed once all answered. */
	@Test
	public void quizzesArePlayedInAShuffledOrderOfTheLessonsRows()
	{
		// Clearing the static orders makes loadQuizzes build them afresh.
		Lesson.quizShuffleOrder = null;
		Lesson.quizPlayOrder = null;
		Lesson one = Lesson.loadLessons(app, db(), 1).get(0);
		one.loadQuizzes(app);
		Set<String> played = new HashSet<>();
		for (int i = 0; i < one.getQuizCount(); i++)
		{
			// getQuiz goes through the play order, so collecting answers checks that each of the
			// five rows is played.
			played.add(one.getQuiz(i).getCorrectAnswer());
		}
		assertEquals(Set.of("name", "friend", "student", "Goodbye", "morning"), played);
		Set<String> shuffled = new HashSet<>();
		for (Quiz quiz : one.getShuffledQuizzes())
		{
			shuffled.add(quiz.getCorrectAnswer());
		}
		assertEquals(played, shuffled);

		assertFalse(one.areQuizzesAnswered());
		for (int i = 0; i < one.getQuizCount(); i++)
		{
			// Checked before each answer, so it stays false until the last quiz is scored.
			assertFalse(one.areAllQuizzesScored());
			// A wrong answer still counts as answered and scored.
			one.getQuiz(i).setUserAnswer("x");
			one.getQuiz(i).checkAnswer();
		}
		assertTrue(one.areQuizzesAnswered());
		assertTrue(one.areAllQuizzesScored());
	}

	/** The shared order arrays take the size of the lesson loaded now, not of one with two items loaded before. */
	@Test
	public void orderArraysFitTheLessonLoadedNow()
	{
		// Two-entry arrays stand for a lesson with two items loaded before.
		Lesson.defaultExerciseOrder = new int[] {1, 0};
		Lesson.listenExerciseOrder = new int[] {1, 0};
		Lesson.speakExerciseOrder = new int[] {1, 0};
		Lesson.quizShuffleOrder = new int[] {1, 0};
		Lesson.quizPlayOrder = new int[] {1, 0};
		Lesson.secondQuizOrder = new int[] {1, 0};
		Lesson one = Lesson.loadLessons(app, db(), 1).get(0);
		for (int section : new int[] {16, 17, 32})
		{
			one.loadExercises(app, section);
			Set<Exercise> asked = new HashSet<>();
			for (int i = 0; i < 4; i++)
			{
				asked.add(one.getExercise(section, i));
			}
			// Every exercise of the section must come back through getExercise, none dropped by
			// the old two-entry order.
			assertEquals(new HashSet<>(one.getExercises(section)), asked);
		}
		one.loadQuizzes(app);
		Set<Quiz> played = new HashSet<>();
		for (int i = 0; i < one.getQuizCount(); i++)
		{
			played.add(one.getQuiz(i));
		}
		assertEquals(new HashSet<>(one.quizzes), played);
		assertEquals(played, new HashSet<>(one.getShuffledQuizzes()));
		one.loadSecondQuizzes(app);
		assertEquals(new HashSet<>(one.secondQuizzes), new HashSet<>(one.getShuffledSecondQuizzes()));
	}
}
