/*
 * Builds cache file locations under the app's external files directory, naming each cached item by
 * the MD5 hex of its trimmed URL. getCacheDir returns null when external storage is not mounted or
 * the directory is unavailable.
 */
package app.audio.lesson;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    public static String getCacheDir(Context context) {
        String sdState = Environment.getExternalStorageState();
        try {
            if (Environment.MEDIA_MOUNTED.equals(sdState)) {
                // Null when the shared storage cannot be reached even though it reports as
                // mounted.
                File externalDir = context.getExternalFilesDir(null);
                if (externalDir == null) {
                    return null;
                }
                String sdDir = externalDir.getPath() + "/bigenner_cache";
                File sdDirFile = new File(sdDir);

                if (!sdDirFile.exists()) {
                    sdDirFile.mkdir();
                }
                return sdDir;
            }
        }
         catch (NullPointerException e) {
        }
        return null;
    }

    public static String getCachePath(Context context, String url) {
        // Trimming makes URLs that differ only in surrounding whitespace map to the same file.
        String filename = md5(url.trim());
        return getCacheDir(context) + "/" + filename;
    }

    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // 16 is for hexadecimal
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the input string itself is used as the name.
            return s;
        }
    }
}
