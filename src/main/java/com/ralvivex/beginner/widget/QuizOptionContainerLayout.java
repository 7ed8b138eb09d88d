/*
 * Lays out quiz answers as word chips in wrapped rows. Each Quiz's correct answer becomes a
 * QuizOptionView, and the chips fill horizontal LinearLayouts 27dp tall that are stacked
 * vertically, with a new row starting once the accumulated width reaches the available width.
 * setOptions and setEntry store the list and lay it out at once when a container width is known,
 * or else after the next global layout, when the measured width can be read. Touching a chip asks
 * a Quiz1Activity host to start a drag with the chip's index.
 */
package com.ralvivex.beginner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.activity.Quiz1Activity;
import com.ralvivex.beginner.model.Quiz;

import java.util.ArrayList;

public class QuizOptionContainerLayout extends LinearLayout implements View.OnTouchListener{

	/**
	 * The list that the setters store and layoutOptions reads. While it is null, layoutOptions
	 * does nothing.
	 */
	public ArrayList<Quiz> options = null;
	public Context context = null;
	/**
	 * Zero means the width is not known yet, which defers the layout until after a layout pass.
	 */
	public int containerWidth = 0;

	public QuizOptionContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setPadding((int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin), (int)context.getResources().getDimension(R.dimen.lesson_main_image_vertical_padding), (int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin), (int)context.getResources().getDimension(R.dimen.lesson_main_image_vertical_padding));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.LEFT);
	}

	public void setOptions(int width, ArrayList<Quiz> options) {
		if (options == null) 
			return;
		this.options = options;
		this.containerWidth = width;

		// A width of 0 waits for the view to be laid out, because the measured width is 0 before
		// then.
		if (containerWidth == 0) {

			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							// gets called after layout has been done
							// Ensure you call it only once :
							getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);

							// The listener is removed before anything else, so it runs once.
							// removeOnGlobalLayoutListener exists only from API 16, hence the lint
							// suppression.
							containerWidth = getMeasuredWidth();
							layoutOptions();
						}
					});
		} else {
			layoutOptions();
		}

	}

	/**
	 * Works like setOptions but keeps the stored width, so the measured width is read only if no
	 * width has been stored yet.
	 */
	public void setEntry(ArrayList<Quiz> options) {
		if (options == null) 
			return;
		this.options = options;

		if (containerWidth == 0) {

			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							// gets called after layout has been done
							getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);

							containerWidth = getMeasuredWidth();
							layoutOptions();
						}
					});
		} else {
			layoutOptions();
		}
	}

	public void layoutOptions() {
		if (options == null) 
			return;

		// Every call rebuilds the rows from scratch, so calling it again does not duplicate chips.
		removeAllViews();
		// For example, a 720 px container with a 20 px horizontal margin dimension leaves 720 - 80
		// = 640 px for each row.
		int w = containerWidth - (int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin) * 4;

		LinearLayout subLayout = new LinearLayout(context);
		LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen._27dp));
		subLayout.setLayoutParams(subLayoutParams);
		subLayout.setGravity(Gravity.LEFT);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);

		int currentWidth = 0;
		for (int i = 0; i < options.size(); i++) {
			QuizOptionView optionItem = new QuizOptionView(context);
			optionItem.setTextColor(Color.parseColor("#ffffffff"));
			optionItem.setText(" " + options.get(i).getCorrectAnswer() + " ");
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Only chips before the last one get params with a 4dp right margin. The last chip
			// gets default params when it is added to its row.
			if (i < options.size() - 1) {
				itemLayoutParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen._4dp), 0);
				optionItem.setLayoutParams(itemLayoutParams);
			}

			// measure(0, 0) passes UNSPECIFIED specs, which gives the chip's natural width before
			// it is placed.
			optionItem.measure(0,0);
			// The index stored in the tag is what onTouch passes to the drag.
			optionItem.setTag(i);

			// Each chip before the last one adds its width plus 4dp, and the last chip adds its
			// width plus 8dp. For example, with 4dp = 8 px and chips of 100, 120 and 90 px, the
			// total goes 108, 236, 342.
			currentWidth += optionItem.getMeasuredWidth() + ((i < options.size() - 1) ? (int)getResources().getDimension(R.dimen._4dp) : 0) + (( i < options.size() - 1) ? 0 : (int)getResources().getDimension(R.dimen._4dp)*2);
			optionItem.setOnTouchListener(this);

			// Start a new row when the current one is full; an option too wide for any row keeps
			// the still-empty row to itself
			if (currentWidth >= w && subLayout.getChildCount() > 0) {
				addView(subLayout);

				subLayout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen._27dp));
				// Rows after the first get a 4dp gap above them.
				layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen._4dp), 0, 0);
				subLayout.setLayoutParams(layoutParams);
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				subLayout.setGravity(Gravity.LEFT);
				subLayout.addView(optionItem);
				// The new row's running width restarts at the chip's width alone, without its
				// margin.
				currentWidth = optionItem.getMeasuredWidth();
			} else {
				subLayout.addView(optionItem);
			}
		}
		// The last row is always added, so an empty option list still leaves one empty row.
		addView(subLayout);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The override does nothing, so setEnabled(false) leaves both isEnabled and the chips' touch
	 * handling unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Enabled state changes are ignored
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN starts a drag, and the drag starts only when the context is a
		// Quiz1Activity. Returning true for every event makes the chip own the whole gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (context instanceof Quiz1Activity) { 
				((Quiz1Activity) context).startWordDrag(v, (Integer) v.getTag());
			}
		}
		return true;
	}
}
