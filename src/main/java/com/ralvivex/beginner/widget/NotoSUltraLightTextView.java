package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.FontCache;

/**
 * TextView that takes its typeface from FontCache.getLightFont in every constructor, after super,
 * so it overrides XML typeface attributes.
 */
public class NotoSUltraLightTextView extends TextView {

    public NotoSUltraLightTextView(Context context) {
        super(context);
        applyFont();
    }

    public NotoSUltraLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public NotoSUltraLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public final void applyFont() {
        setTypeface(FontCache.getLightFont(getContext()));
    }
}
