package com.ralvivex.beginner.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	/** A lesson 7 attempt as the screens score it: parts one and two start at 50, three and four are set. */
	private Score attempt(int total)
	{
		Score score = new Score("07");
		score.load(app);
		score.setPartThreeScore(total - 100);
		return score;
	}

	/** 280-359 one star, 360-439 two, 440-500 three; a fresh 100, below 280 and above 500 none. */
	@Test
	public void starBands()
	{
		assertEquals(0, attempt(100).getStars());
		int[][] bands = {{279, 0}, {280, 1}, {359, 1}, {360, 2}, {439, 2}, {440, 3}, {500, 3}, {501, 0}};
		for (int[] band : bands)
		{
			assertEquals("total " + band[0], band[1], attempt(band[0]).getStars());
		}
	}

	/** Only a starred total that beats the best is stored under point_07, and the next load reads it. */
	@Test
	public void saveBestKeepsOnlyStarredImprovements()
	{
		attempt(520).saveBest(app);
		assertEquals(0, attempt(100).bestScore);
		attempt(270).saveBest(app);
		assertEquals(0, attempt(100).bestScore);
		attempt(300).saveBest(app);
		assertEquals(300, attempt(100).bestScore);
		attempt(290).saveBest(app);
		assertEquals(300, attempt(100).bestScore);
		attempt(450).saveBest(app);
		assertEquals(450, attempt(100).getBestScore());
	}

	/** The saved best earns stars on the list only once the lesson is marked completed. */
	@Test
	public void savedStarsNeedTheLessonCompleted()
	{
		attempt(370).saveBest(app);
		Lesson lesson = new Lesson();
		lesson.setNumber(7);
		lesson.initScore(app);
		assertEquals(0, lesson.getScoreFor(app));
		lesson.markCompleted(app);
		assertEquals(2, lesson.getScoreFor(app));
	}
}
