/*
 * Returns the path of a "download" folder inside the app's external files directory and creates
 * the folder if it is absent. It returns null when external storage is not mounted.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static String getDownloadDir(Context context) {
        if (isExternalStorageMounted()) {
            String path = context.getExternalFilesDir(null) + "/download";
            final File file = new File(path);
            if (!file.exists()) {
                // The path is returned whether or not mkdirs manages to create the folder.
                file.mkdirs();
            }
            return path;
        }
        return null;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
