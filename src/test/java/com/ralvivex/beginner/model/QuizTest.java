/*
 * Robolectric tests of Quiz that check how Quiz.Sentence splits a sentence into tokens around the
 * blank, and how checkAnswer grades an answer as -1, 0 or 1.
 */
package com.ralvivex.beginner.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest
{
	/** Words split on spaces; punctuation glued to the 10-underscore blank becomes a token touching it. */
	@Test
	public void sentencesSplitAroundTheBlank()
	{
		Quiz.Sentence plain = new Quiz.Sentence("My __________ is Anna.");
		// A period not touching the blank stays part of its word.
		assertEquals("[My, __________, is, Anna.]", plain.getTokens().toString());
		assertEquals(1, plain.getBlankIndex());

		Quiz.Sentence glued = new Quiz.Sentence("He said (__________). Yes");
		List<Quiz.QuizToken> tokens = glued.getTokens();
		// Punctuation on either side of the blank becomes its own token, and ")." stays one token.
		assertEquals("[He, said, (, __________, )., Yes]", tokens.toString());
		assertEquals(3, glued.getBlankIndex());
		assertFalse(tokens.get(2).isAfterBlank());
		assertTrue(tokens.get(2).isBeforeBlank());
		assertFalse(tokens.get(4).isBeforeBlank());
		assertTrue(tokens.get(4).isAfterBlank());
		assertTrue(tokens.get(1).isBeforeBlank() && tokens.get(1).isAfterBlank());

		Quiz first = new Quiz();
		first.setSentence("__________, Ben!");
		// A blank at the start still splits off the comma after it.
		assertEquals("[__________, ,, Ben!]", first.sentence.getTokens().toString());
		assertTrue(first.isBlankAt(0));
		assertFalse(first.getToken(1).isBeforeBlank());
	}

	/** Skipped answers stay -1, wrong ones 0, right ones (any case, trimmed) 1; reset clears the attempt. */
	@Test
	public void checkAnswerTellsSkippedFromWrongAndRight()
	{
		Quiz quiz = new Quiz();
		quiz.setSentence("She __________ my teacher.");
		quiz.setCorrectAnswer("is");
		// Null, empty and whitespace-only answers all count as skipped.
		for (String none : new String[] {null, "", "   "})
		{
			quiz.setUserAnswer(none);
			assertFalse(quiz.checkAnswer());
			assertEquals(-1, quiz.getResult());
		}
		quiz.setUserAnswer("are");
		assertFalse(quiz.checkAnswer());
		assertEquals(0, quiz.getResult());
		// The answer is trimmed and compared without regard to case.
		quiz.setUserAnswer(" Is ");
		assertTrue(quiz.checkAnswer());
		assertEquals(1, quiz.getResult());
		// reset clears the user's answer and result but keeps the correct answer.
		quiz.reset();
		assertEquals(-1, quiz.getResult());
		assertFalse(quiz.hasUserAnswer());
		assertEquals("is", quiz.getCorrectAnswer());
	}
}
