/*
 * A TextView whose every constructor sets FontCache's bold font after the superclass has applied
 * the XML attributes, so any typeface given in layout XML is replaced.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.FontCache;

public class NotoSBoldTextView extends TextView {

    public NotoSBoldTextView(Context context) {
        super(context);
        applyFont();
    }

    public NotoSBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public NotoSBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public final void applyFont() {
        setTypeface(FontCache.getBoldFont(getContext()));
    }
}
