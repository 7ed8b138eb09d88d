/*
 * Robolectric tests of StudyPage: the server rule UrlConfig applies, the two media entries every
 * page starts with, the entries read from the shipped database's study rows, and how row names
 * split into folder and file. Expected URLs are built from the lessons.server system property, so
 * they follow whatever server the build sets.
 */
package app.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.lesson.DatabaseHelper;
import app.util.UrlConfig;

@RunWith(RobolectricTestRunner.class)
public class StudyPageTest
{
	/** Where surefire points the lessons.server setting (the local media server). */
	private static final String SERVER = System.getProperty("lessons.server");

	/** The app's start rewrites the media server root to the setting; a page holds the lesson's picture and audio. */
	@Test
	public void pageFetchesTheLessonsPictureAndAudioFromTheSetServer()
	{
		// The rule maps this root to SERVER, so each expected path below is SERVER plus the part
		// after apps/chobo/.
		assertEquals("https://www.lessons.example/apps/chobo/", UrlConfig.getRule().from);
		assertEquals(SERVER, UrlConfig.getRule().to);
		StudyPage page = new StudyPage(3);
		// A bare page of lesson 3 holds two entries: the lesson picture images/l03/3.jpg and the
		// lesson audio audio/03.mp3.
		assertEquals(2, page.getCount());
		assertEquals(SERVER + "images/l03/3.jpg", page.getItem(0).getPath());
		assertEquals("l03_3.jpg", page.getItem(0).getName());
		assertEquals(SERVER + "audio/03.mp3", page.getItem(1).getPath());
		assertEquals("03.mp3", page.getItem(1).getName());
		// The audio entry has no folder, while the picture's name carries its l03 prefix.
		assertNull(page.getItem(1).getFolder());
	}

	/** Each study row of the shipped database adds its media in the fixed column order, after the page's own. */
	@Test
	public void loadFromDatabaseAppendsEachRowsMediaInColumnOrder()
	{
		// Clearing the singleton makes getInstance build a new helper for this test's application.
		DatabaseHelper.singleton = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		StudyPage page = new StudyPage(3).loadFromDatabase(db);
		// Lesson 3 has four study rows and each adds 14 entries, one per image and audio column: 2
		// + 4 × 14 = 58.
		assertEquals(2 + 4 * 14, page.getCount());
		List<String> firstRow = new ArrayList<>();
		// Indexes 2 to 15 are the first row's 14 entries, after the page's own two.
		for (int i = 2; i < 16; i++)
		{
			firstRow.add(page.getItem(i).getName());
		}
		assertEquals(Arrays.asList("l03_red.jpg", "red.mp3", "l03_red.jpg", "red.mp3", "l03_black.jpg", "black.mp3",
				"l03_black.jpg", "black.mp3", "l03_red.jpg", "red_s.mp3", "l03_red.jpg", "red_s.mp3", "l03_black.jpg",
				"black_s.mp3"), firstRow);
		assertEquals(SERVER + "images/l03/red.jpg", page.getItem(2).getPath());
		assertEquals(SERVER + "audio/red.mp3", page.getItem(3).getPath());
		// Lesson 11 has no study rows, so only the page's two entries remain.
		assertEquals(2, new StudyPage(11).loadFromDatabase(db).getCount());
	}

	/** Names are lowercased; "lNN/name" keeps its folder, a bare name takes the page's; empty columns add nothing. */
	@Test
	public void rowNamesAreLowercasedAndSplitIntoFolderAndFile()
	{
		String[] columns = {"VocabListen10_Image", "VocabListen10_Audio", "Exercise10_Image", "Exercise10_Audio",
				"Exercise11_Image", "Exercise11_Audio", "VocabListen11_Image", "VocabListen11_Audio",
				"VocabListen20_Image", "VocabListen20_Audio", "Exercise20_Image", "Exercise20_Audio",
				"VocabListen21_Image", "VocabListen21_Audio"};
		// Unset cells stay null, and readRow adds nothing for them.
		Object[] row = new Object[columns.length];
		row[0] = "L05/Cat.JPG";
		row[1] = "Cat.MP3";
		row[12] = "Dog.jpg";
		row[13] = "Dog_S.mp3";
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(row);
		cursor.moveToFirst();
		StudyPage page = new StudyPage(7);
		// readRow reads only the cursor's current row, which is why moveToFirst is called above.
		page.readRow(cursor);

		// Two filled image and audio pairs give 2 + 2 × 2 = 6 entries.
		assertEquals(6, page.getCount());
		assertEquals("l05_cat.jpg", page.getItem(2).getName());
		// L05/Cat.JPG keeps its folder l05 and becomes the name l05_cat.jpg.
		assertEquals(SERVER + "images/l05/cat.jpg", page.getItem(2).getPath());
		assertEquals(SERVER + "audio/cat.mp3", page.getItem(3).getPath());
		// Dog.jpg has no folder of its own, so it takes the page's l07.
		assertEquals(SERVER + "images/l07/dog.jpg", page.getItem(4).getPath());
		assertEquals("dog_s.mp3", page.getItem(5).getName());
		// Only the first two path parts count; the trailing /x does not change the name.
		assertEquals("l05_cat.jpg", page.createEntry("l05/cat.jpg/x").getName());
	}
}
