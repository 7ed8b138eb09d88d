package app.audio.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	/** The database file as the helper left it: the shipped content, stamped with version 17. */
	private void assertShipped()
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(17, db.getVersion());
		assertEquals(10, DatabaseUtils.queryNumEntries(db, "lesson"));
		assertEquals(40, DatabaseUtils.queryNumEntries(db, "study"));
		assertEquals(50, DatabaseUtils.queryNumEntries(db, "quiz"));
		assertEquals("Hello!", DatabaseUtils.stringForQuery(db, "SELECT Title FROM lesson WHERE Number=1", null));
		db.close();
	}

	/** The first open copies the asset data.jpg to databases/data.sqlite, stamped with version 17. */
	@Test
	public void firstOpenCopiesTheShippedDatabase()
	{
		app.deleteDatabase("data.sqlite");
		DatabaseHelper.singleton = null;
		File file = app.getDatabasePath("data.sqlite");
		assertFalse(file.exists());
		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		assertEquals(file, DatabaseHelper.dbFile);
		assertShipped();
		assertEquals(4, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "study", "Number=3"));
	}

	/** A database file of an older version is replaced by the shipped one on open. */
	@Test
	public void olderVersionIsCopiedAgain()
	{
		app.deleteDatabase("data.sqlite");
		new DatabaseHelper(app);
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("data.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("DELETE FROM quiz");
		old.setVersion(16);
		old.close();
		new DatabaseHelper(app);
		assertShipped();
	}
}
