/*
 * Reads and writes int and boolean values in one private preferences file named "EngListening".
 * That file holds the rate countdown and the level flags used elsewhere.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    public static int getInt(Context context, String key, int def) {
        SharedPreferences prefs = context.getSharedPreferences("EngListening", Context.MODE_PRIVATE);
        // Returns def when the key is absent. A key stored under a different type makes getInt
        // throw ClassCastException.
        return prefs.getInt(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreferences prefs = context.getSharedPreferences("EngListening", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("EngListening", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(key, value);
        // commit writes to disk synchronously before returning, so the calling thread waits for
        // the write.
        e.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("EngListening", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        e.commit();
    }
}
