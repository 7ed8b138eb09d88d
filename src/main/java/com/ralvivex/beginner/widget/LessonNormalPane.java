/*
 * A clickable row that inflates lesson_normal_pane into itself and shows a lesson's title. bind
 * keeps the given lesson for getEntry, and setEnabled also turns the title on or off and shows or
 * hides the expand indicator. initViews runs in both constructors, before any call that uses the
 * title or expand views.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;

public class LessonNormalPane extends LinearLayout {

    public TextView titleView;
    public View expandView;
    public Lesson lesson;

    public LessonNormalPane(Context context) {
        super(context);
        initViews();
    }

    public LessonNormalPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lesson_normal_pane, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        expandView = findViewById(R.id.item_expand);

        setClickable(true);
    }

    public void bind(Context context, Lesson lesson) {
        // The lesson is stored even when it is null, so getEntry then returns null while the
        // previous title text stays on screen.
        this.lesson = lesson;
        if (lesson == null) {
            return;
        }
        setTitle(lesson.getTitle());
    }

    public Lesson getEntry() {
        return lesson;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        if (enabled) {
            expandView.setVisibility(View.VISIBLE);
        } else {
            expandView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
