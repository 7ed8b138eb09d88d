package com.ralvivex.beginner.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.util.FontCache;

import com.ralvivex.beginner.R;

/**
 * One draggable word of the quiz options. It looks like the drag shadow Quiz1Activity draws for
 * it: the answer background with the regular font.
 */
public class QuizOptionView extends TextView {

	public QuizOptionView(Context context) {
		super(context);
		setTypeface(FontCache.getRegularFont(context));
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.ic_answer_bg);
	}
}
