/*
 * Loads four typefaces from the app's assets on first request and keeps them in static fields.
 * Later calls, with any context, return the same Typeface without reading the file again.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    public static Typeface boldFont;
    public static Typeface lightFont;
    public static Typeface regularFont;
    public static Typeface italicFont;

    public static Typeface getBoldFont(Context context) {
        if (boldFont == null) {
            // The asset must exist at the root of assets, or createFromAsset throws a
            // RuntimeException and the field stays null.
            boldFont = Typeface.createFromAsset(context.getAssets(), "NanumBarunGothic-Bold.otf");
        }
        return boldFont;
    }

    public static Typeface getLightFont(Context context) {
        if (lightFont == null) {
            lightFont = Typeface.createFromAsset(context.getAssets(), "NanumBarunGothic-UltraLight.otf");
        }
        return lightFont;
    }

    public static Typeface getRegularFont(Context context) {
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(context.getAssets(), "NanumBarunGothic.otf");
        }
        return regularFont;
    }

    public static Typeface getItalicFont(Context context) {
        if (italicFont == null) {
            // The italic face comes from a different font family than the other three.
            italicFont = Typeface.createFromAsset(context.getAssets(), "NotoSans-Italic.ttf");
        }
        return italicFont;
    }

}
