/*
 * Keeps a bundled SQLite database that is copied from assets on first install or whenever the
 * schema version rises, and attaches a second user database on every open. The constructor opens
 * the database once so SQLiteOpenHelper runs onCreate or onUpgrade, which only set flags. After
 * that connection is closed, the file is overwritten from assets and stamped with SCHEMA_VERSION,
 * so later opens skip both callbacks. onOpen and close keep an open count, and the underlying
 * connection closes only when it drops to zero. getInstance holds one instance built on the
 * application context.
 */
package app.audio.lesson;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "data.sqlite";

    /**
     * Written into the copied file's user_version; raising it makes the next open call onUpgrade
     * and copy the asset again.
     */
    private static final int SCHEMA_VERSION = 17;

    public static DatabaseHelper singleton = null;

    public Context context = null;
    public int OpenCounter = 0;
    public boolean NeedCopy = false;
    public boolean NeedUpgrade = false;
    public static File dbFile = null;


    public static final DatabaseHelper getInstance(Context context) {
        if (singleton == null)
            singleton = new DatabaseHelper(context.getApplicationContext());
        return singleton;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        SQLiteDatabase db = null;
        this.context = context;
        try {
            // Opening runs onCreate when user_version is 0 and onUpgrade when it is below
            // SCHEMA_VERSION.
            db = getReadableDatabase();
            if (db != null) {
                // Through the helper's close, so the open that onOpen counted is matched.
                close();
            }
            dbFile = context.getDatabasePath(DATABASE_NAME);

            // The copy overwrites the file only after the connection above is closed.
            if (NeedCopy) {
                // 첫설치인 경우
                copyDatabaseFromAssets();
            }
            if (NeedUpgrade) {
                recopyDatabase();
            }
        } catch (SQLiteException e) {
            // On SQLiteException the copy steps are skipped for this construction.
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        OpenCounter++;       // In case of open()

        String path = context.getDatabasePath("user.sqlite").getAbsolutePath();
        // The user file's path is placed in the SQL and attached under the schema name user, so
        // its tables are addressed as user.<table>.
        db.execSQL("ATTACH DATABASE '" + path + "' AS user;");

        if (!db.isReadOnly()) {
            // Foreign-key enforcement is switched on only for writable connections.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public synchronized void close() {
        OpenCounter--;      // In case of close()
        if (OpenCounter == 0)
            super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing is created here; the constructor replaces the file from assets after closing
        // this connection.
        NeedCopy = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NeedCopy = true;
        NeedUpgrade = true;
    }

    public final void copyDatabaseFromAssets() {

        AssetManager am = context.getResources().getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // The asset is copied byte for byte over dbFile in 1 KB chunks.
            inputStream = am.open("data.jpg");
            outputStream = new FileOutputStream(dbFile);

            // Copy the database from the assets
            int read = 0;
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy is logged and left unstamped, with NeedCopy still set.
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after a successful copy; the stamp stops the next open from calling
        // onCreate or onUpgrade again.
        setUserVersion();
        NeedCopy = false;
    }

    public final void recopyDatabase() {
        // An upgrade simply overwrites the data file with a fresh copy; the attached user database
        // is a separate file and is not touched.
        copyDatabaseFromAssets();
    }


    public final void setUserVersion() {
        SQLiteDatabase db = null;
        try {
            // Opens the copied file directly, so the helper's onOpen counting and ATTACH do not
            // run; errors are swallowed and leave the version unset.
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("PRAGMA user_version = " + SCHEMA_VERSION);
        } catch (SQLiteException e) {
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
