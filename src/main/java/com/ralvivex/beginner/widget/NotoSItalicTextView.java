/*
 * A TextView that sets FontCache's italic font after super in both of its constructors. It has no
 * Context-only constructor, so it must be created with an AttributeSet.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.FontCache;

public class NotoSItalicTextView extends TextView {

    public NotoSItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public NotoSItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public final void applyFont() {
        setTypeface(FontCache.getItalicFont(getContext()));
    }
}
