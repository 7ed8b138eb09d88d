/*
 * A TextView that sets FontCache's regular font after super in each constructor, replacing any XML
 * typeface. applyFont runs before the edit-mode check in every constructor, so the layout preview
 * also gets the font.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.FontCache;

public class NotoSTextView extends TextView {

    public NotoSTextView(Context context) {
        super(context);
        applyFont();
        if (isInEditMode())
            return;
    }

    public NotoSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
        if (isInEditMode())
            return;
    }

    public NotoSTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
        if (isInEditMode())
            return;
    }

    public final void applyFont() {
        setTypeface(FontCache.getRegularFont(getContext()));
    }
}
