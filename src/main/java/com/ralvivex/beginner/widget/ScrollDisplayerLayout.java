/*
 * Inflates a layout into itself and exposes its scroll-down and scroll-up image views so callers
 * can show or hide them.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvivex.beginner.R;

public class ScrollDisplayerLayout extends LinearLayout {

    public ImageView scrollDownView;
    public ImageView scrollUpView;

    public ScrollDisplayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views become this layout's children, which is why
        // findViewById below can find them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scroll_displayer_layout, this, true);
        scrollDownView = (ImageView) findViewById(R.id.iv_scroll_down);
        scrollUpView = (ImageView) findViewById(R.id.iv_scroll_up);
    }

    /**
     * Forwards to the standard setVisibility.
     */
    public void setVisivility( int visibility )
    {
        super.setVisibility(visibility);
    }

}
