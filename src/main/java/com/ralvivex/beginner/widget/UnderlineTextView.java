package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvivex.beginner.R;

public class UnderlineTextView extends TextView {
	
	public int backgroundRes = R.drawable.normal_quiz_text_view;
	public int backgroundColor = 0;
	public int textColor = Color.parseColor("#333333");
	
	
	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Statuses 1 to 3 swap the background drawable. Status 4 highlights the view with a pale yellow
	 * background behind the normal text color. Any other value sets background color 0, which is
	 * transparent.
	 * Text color is applied last for every status.
	 */
	public void setStatus(int status) {
		
		if(status == 1) {
			backgroundColor = 0;
			textColor = android.graphics.Color.parseColor("#ff333333");
			backgroundRes = R.drawable.normal_quiz_text_view;
			setBackgroundResource(backgroundRes);
		} else if(status == 2) {
			backgroundColor = Color.parseColor("#cbf3c6");
			textColor = Color.parseColor("#4a9513");
			backgroundRes = R.drawable.correct_quiz_text_view;
			setBackgroundResource(backgroundRes);
		} else if(status == 3) {
			backgroundColor = Color.parseColor("#eccdcd");
			textColor = Color.parseColor("#c01212");
			backgroundRes = R.drawable.incorrect_quiz_text_view;
			setBackgroundResource(backgroundRes);
		} else if(status == 4) {
			backgroundColor = Color.parseColor("#ffef83");
			textColor = Color.parseColor("#ff333333");
			backgroundRes = R.drawable.normal_quiz_text_view;
			setBackgroundColor(backgroundColor);
		} else {
			backgroundColor = 0;
			textColor = android.graphics.Color.parseColor("#ff333333");
			setBackgroundColor(backgroundColor);
		}
		
		setTextColor(textColor);
	}
	
}
