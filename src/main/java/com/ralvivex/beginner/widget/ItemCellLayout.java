/*
 * A clickable, focusable vertical cell that inflates main_item_cell into itself and shows a title,
 * an icon, a two-digit score and a check mark. initViews must run before any setter because the
 * setters use the views it finds; it starts the cell with an empty title, the beginner icon, a
 * score of "00" and the check hidden. setStatus picks the background from the LevelItem's enabled
 * state and its completed flag in Prefs.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.progress.LevelItem;
import app.util.Prefs;

import com.ralvivex.beginner.R;

import java.util.Locale;

/**
 * Only the constructor that takes an AttributeSet is defined, so the cell is built by inflating a
 * layout.
 */
public class ItemCellLayout extends LinearLayout {

    public TextView titleView;
    public TextView pointView;
    public ImageView iconView;
    public ImageView transparentView;
    public ImageView checkView;
    public Context context;

    public ItemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setFocusable(true);
        this.setClickable(true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundResource(R.drawable.clickable_overlay_white_bg);
        initViews();
    }

    public void initViews(){
        LayoutInflater inflater=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_item_cell,this,true);
        titleView=(TextView)this.findViewById(R.id.tv_title);
        iconView = (ImageView)this.findViewById(R.id.iv_icon);
        pointView = (TextView)this.findViewById(R.id.tv_cell_point);
        checkView = (ImageView)this.findViewById(R.id.check);
        transparentView = (ImageView)this.findViewById(R.id.iv_transparent);

        checkView.setVisibility(View.GONE);

        setTitle("");
        setIcon(R.drawable.ic_beginer);
        setScore(0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setScore(int score) {
        // Locale.US keeps ASCII digits whatever the device locale. Scores are zero-padded to two
        // digits, so 7 shows as "07", while 123 shows in full.
        pointView.setText(String.format(Locale.US, "%02d", score));
    }

    public void setStatus(LevelItem item) {
        // A disabled item changes only the background and leaves the check mark's visibility as it
        // was. For an enabled item, the completedKey flag in Prefs (default false) decides between
        // the completed look with the check shown and the active look with the check hidden.
        if (!item.isEnabled()) {
            setBackgroundResource(R.drawable.home_item_deactive);
        } else {
            boolean pref = Prefs.getBoolean(context, item.completedKey, false);

            if (pref) {
                setBackgroundResource(R.drawable.ic_cell_normal);
                checkView.setVisibility(View.VISIBLE);
            } else {
                setBackgroundResource(R.drawable.home_item_active);
                checkView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
