/*
 * Holds one recommended app's title, description, store package name and drawable icon id, and
 * builds the fixed list of three such entries. The fields are public and the getters simply return
 * them.
 */
package app.lesson;

import android.content.Context;

import com.ralvivex.beginner.R;

/**
 * One entry of the recommended apps list: title, description, store package and icon.
 */
public class AppInfo {

    public String title;
    public String description;
    public String packageName;
    /**
     * A drawable resource id from R, used as the entry's icon.
     */
    public int iconResId;

    public AppInfo(String title, String description, String packageName, int iconResId) {
        this.title = title;
        this.description = description;
        this.packageName = packageName;
        this.iconResId = iconResId;
    }

    /**
     * The list is fixed; context is taken for callers and not read.
     */
    public static AppInfo[] getAll(Context context) {
        // Each call builds a new array of new entries, so a caller that changes one does not
        // affect later calls.
        return new AppInfo[] {
                new AppInfo("English Listening", "Short everyday dialogues to train your ear.", "example.learning.listening", R.drawable.ic_easy),
                new AppInfo("English Words", "The most common English words with pictures and sounds.", "example.learning.words", R.drawable.ic_medium),
                new AppInfo("English Grammar", "Simple grammar lessons with a quiz after each one.", "example.learning.grammar", R.drawable.ic_final),
        };
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getIconResId() {
        return this.iconResId;
    }
}
