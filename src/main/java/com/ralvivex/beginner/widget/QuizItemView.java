/*
 * A compound view that inflates quiz_sentence_item into itself and exposes a text label, a
 * QuizEditText that starts hidden, and a container whose background marks the item as blank,
 * correct or incorrect. setStatus picks that background and a matching label colour.
 * setItemTextSize gives the label and the edit field the same size, so swapping one for the other
 * keeps the text size.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.beginner.R;

public class QuizItemView extends RelativeLayout {

	public QuizEditText editText;
	public TextView itemText;
	public RelativeLayout container;
	
	public int backgroundColor = 0;
	public int textColor = Color.parseColor("#ffffff");
	
	public QuizItemView(Context context) {
		super(context);
		initViews();
	}
	
	public QuizItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.quiz_sentence_item, this, true);
		
		itemText = (TextView) findViewById(R.id.tv_item);
		editText = (QuizEditText) findViewById(R.id.et_item);
		container = (RelativeLayout) findViewById(R.id.rl_item_container);
		// Only the label shows until a caller makes the edit field visible.
		editText.setVisibility(INVISIBLE);
	}
	
	public void setItemTextSize(int unit, float textSize) {
		itemText.setTextSize(unit, textSize);
		editText.setTextSize(unit, textSize);
	}
	
	// 1: blank, 2: correct, 3: incorrect, 4: keeps the background, other: no background
	public void setStatus(int status) {
		if (status == 1) {
			container.setBackgroundResource(R.drawable.ic_quiz_blank_normal);
			textColor = Color.parseColor("#ffffff");
		} else if (status == 2) {
			container.setBackgroundResource(R.drawable.ic_quiz_blank_correct);
			textColor = Color.parseColor("#02d669");
		} else if (status == 3) {
			container.setBackgroundResource(R.drawable.ic_quiz_blank_incorrect);
			textColor = Color.parseColor("#fffc00");
		} else if (status == 4) {
			textColor = Color.parseColor("#ffffff");
		} else {
			// A background colour of 0 is fully transparent, which removes any earlier status
			// drawable.
			backgroundColor = 0;
			textColor = Color.parseColor("#ffffff");
			container.setBackgroundColor(backgroundColor);
		}
		// This runs in every branch. A later setTextColor call changes the label but does not
		// update the textColor field.
		itemText.setTextColor(textColor);
	}
	
	public void setText(String text) {
		itemText.setText(text);
	}
	
	public void setTextColor(int color) {
		itemText.setTextColor(color);
	}
}
