/*
 * Defines the selectable levels. loadLevels builds a fixed list in which level 1 is always enabled
 * and levels 2 to 9 are enabled by stored "ENABLED_0n" flags read through Prefs. Each level is
 * paired with a "COMPLETED_n0" key name. The list starts and ends with a disabled, untitled entry
 * with id 0, so it holds 11 items and level n sits at index n.
 */
package app.progress;

import android.content.Context;

import app.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class LevelItem {

    public int id;
    public String title;
    public String completedKey;

    public boolean enabled;

    public LevelItem(Context context, int id, boolean enable, String title, String completedKey) {
        this.id = id;
        this.title = title;
        this.enabled = enable;
        this.completedKey = completedKey;
    }

    public static List<LevelItem> loadLevels(Context context) {
        List<LevelItem> levelItemList = new ArrayList<LevelItem>();

        // Disabled entry with id 0 at the head of the list, which shifts every real level to the
        // index equal to its id.
        levelItemList.add(new LevelItem(context, 0, false, "", ""));
        levelItemList.add(new LevelItem(context, 1, true, "Very Berry Basic", "COMPLETED_10"));
        // A missing flag reads as false, so until a flag is stored only level 1 is enabled.
        levelItemList.add(new LevelItem(context, 2, Prefs.getBoolean(context, "ENABLED_02", false), "Easy Peasy", "COMPLETED_20"));
        levelItemList.add(new LevelItem(context, 3, Prefs.getBoolean(context, "ENABLED_03", false), "Simply Cool", "COMPLETED_30"));
        levelItemList.add(new LevelItem(context, 4, Prefs.getBoolean(context, "ENABLED_04", false), "Medi-ogre", "COMPLETED_40"));
        levelItemList.add(new LevelItem(context, 5, Prefs.getBoolean(context, "ENABLED_05", false), "Middle Fiddle", "COMPLETED_50"));
        levelItemList.add(new LevelItem(context, 6, Prefs.getBoolean(context, "ENABLED_06", false), "Mediummy", "COMPLETED_60"));
        levelItemList.add(new LevelItem(context, 7, Prefs.getBoolean(context, "ENABLED_07", false), "Hardly Hollow", "COMPLETED_70"));
        levelItemList.add(new LevelItem(context, 8, Prefs.getBoolean(context, "ENABLED_08", false), "Diffi-colt", "COMPLETED_80"));
        levelItemList.add(new LevelItem(context, 9, Prefs.getBoolean(context, "ENABLED_09", false), "Finally Advanced", "COMPLETED_90"));
        // Disabled entry with id 0 at the tail of the list, which brings the total to 11 items.
        levelItemList.add(new LevelItem(context, 0, false, "", ""));

        return levelItemList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
