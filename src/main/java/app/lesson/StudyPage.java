/*
 * Builds the ordered list of image and audio entries for one numbered study page. The remote base
 * URLs are rewritten by the shared UrlConfig rule. The numbered constructor adds the page's
 * default image and audio. loadFromDatabase then queries the Study table for that number, and
 * readRow appends one entry for each non-null image or audio column. createEntry splits an
 * optional folder prefix off image names. Callers read entries by position through getCount and
 * getItem.
 */
package app.lesson;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.UrlConfig;

import java.util.ArrayList;
import java.util.Locale;

public class StudyPage {

    /**
     * These static base URLs are copied into each page when it is constructed, so changing them
     * affects only pages created afterwards.
     */
    public static String BASE_IMAGE_URL = "https://www.lessons.example/apps/chobo/images/";
    public static String BASE_AUDIO_URL = "https://www.lessons.example/apps/chobo/audio/";
    public static String INSTRUCTION_VIDEO_URL = "https://www.lessons.example/apps/chobo/video/instruction.mp4";

    public String imageDir;
    public String audioDir;
    public int number;

    public ArrayList<MediaEntry> items;

    public StudyPage(int number) {
        this();

        this.number = number;

        // Example with number 7: the image is "7.jpg" in folder "l07", at imageDir + "l07/7.jpg",
        // and the audio is "07.mp3", at audioDir + "07.mp3". Only the image file name is left
        // unpadded.
        this.items.add(new MediaEntry(String.valueOf(number) + ".jpg", this.imageDir, String.format(Locale.US, "l%02d", number)));
        this.items.add(new MediaEntry(String.format(Locale.US, "%02d.mp3", number), this.audioDir));
    }

    public StudyPage() {
        this.items = new ArrayList<>();
        this.imageDir = BASE_IMAGE_URL;
        this.audioDir = BASE_AUDIO_URL;

        // Every occurrence of rule.from is replaced by rule.to. Both fields start null and
        // String.replace throws NullPointerException on null, so the rule must be set before any
        // StudyPage is built.
        this.imageDir = this.imageDir.replace(UrlConfig.getRule().from, UrlConfig.getRule().to);
        this.audioDir = this.audioDir.replace(UrlConfig.getRule().from, UrlConfig.getRule().to);
    }

    /**
     * The shown constructors always create items, so this check only matters if a caller sets the
     * public field to null.
     */
    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public MediaEntry getItem(int i) {
        if (this.items == null) {
            return null;
        }
        // Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
        return this.items.get(i);
    }

    /**
     * Example: "a12/cat.jpg" gives file "cat.jpg" in folder "a12", with path imageDir +
     * "a12/cat.jpg". A name without a slash goes into the page's own "lNN" folder. With two
     * slashes, "a/b/c.jpg" keeps only "b" as the file name.
     */
    public final MediaEntry createEntry(String name) {
        String[] parts = name.split("/");

        if (parts.length == 1) {
            return new MediaEntry(name, this.imageDir, String.format(Locale.US, "l%02d", this.number));
        }

        return new MediaEntry(parts[1], this.imageDir, parts[0]);
    }

    /**
     * The number is an int, so only digits are concatenated into the SQL. Rows are appended after
     * the constructor's entries, and calling this twice appends them a second time. It returns
     * this so it can be chained after the constructor.
     */
    public StudyPage loadFromDatabase(SQLiteDatabase database) {
        String query = "SELECT VocabListen10_Image, VocabListen10_Audio, " +
                "Exercise10_Image, Exercise10_Audio, Exercise11_Image, Exercise11_Audio, " +
                "VocabListen11_Image, VocabListen11_Audio, " +
                "VocabListen20_Image, VocabListen20_Audio, " +
                "Exercise20_Image, Exercise20_Audio, " +
                "VocabListen21_Image, VocabListen21_Audio " +
                "FROM Study WHERE Number=" + String.valueOf(this.number) + ";";

        Cursor cursor = database.rawQuery(query, null);

        // When no row matches, the list keeps only what the constructor added.
        if (cursor.moveToFirst()) {
            do {
                readRow(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return this;
    }

    /**
     * Reads seven image and audio column pairs in a fixed order, image before audio, so the list
     * order follows the column order. Null columns are skipped, which means the entry count varies
     * from row to row. Names are lowercased before their paths are built.
     */
    public final void readRow(Cursor cursor) {
        String image;
        String audio;

        image = cursor.getString(cursor.getColumnIndex("VocabListen10_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("VocabListen10_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }

        image = cursor.getString(cursor.getColumnIndex("Exercise10_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("Exercise10_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }

        image = cursor.getString(cursor.getColumnIndex("Exercise11_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("Exercise11_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }

        image = cursor.getString(cursor.getColumnIndex("VocabListen11_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("VocabListen11_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }

        image = cursor.getString(cursor.getColumnIndex("VocabListen20_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("VocabListen20_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }

        image = cursor.getString(cursor.getColumnIndex("Exercise20_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("Exercise20_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }

        image = cursor.getString(cursor.getColumnIndex("VocabListen21_Image"));
        if (image != null) {
            this.items.add(createEntry(image.toLowerCase()));
        }

        audio = cursor.getString(cursor.getColumnIndex("VocabListen21_Audio"));
        if (audio != null) {
            this.items.add(new MediaEntry(audio.toLowerCase(), this.audioDir));
        }
    }

    /**
     * One downloadable file: its name, its full URL, and an optional folder that is null for audio
     * entries.
     */
    public static class MediaEntry {

        public String fileName;
        public String path;
        public String folder;

        /**
         * The path is simply the base plus the file name. Despite the parameter's name, any base
         * URL works here.
         */
        public MediaEntry(String fileName, String audioDir) {
            this.fileName = fileName;
            this.path = audioDir + fileName;
            this.folder = null;
        }

        public MediaEntry(String fileName, String imageDir, String folder) {
            this.fileName = fileName;
            // The base must end with a slash, as the default URLs do, or the folder runs into the
            // host path.
            this.path = imageDir + folder + "/" + fileName;
            this.folder = folder;
        }

        /**
         * Example: folder "l07" with file "7.jpg" gives "l07_7.jpg", flattening the folder into a
         * single name. Without a folder, only the file name is returned.
         */
        public String getName() {
            if (this.folder != null) {
                return this.folder + "_" + this.fileName;
            }
            return this.fileName;
        }

        public String getPath() {
            return this.path;
        }

        public String getFolder() {
            return this.folder;
        }
    }
}
