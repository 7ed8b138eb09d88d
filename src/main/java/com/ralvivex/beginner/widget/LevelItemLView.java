/*
 * An ImageView that takes its height from the parent's height spec and forces its width to keep a
 * 512:1002 width-to-height ratio.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LevelItemLView extends ImageView{

	public LevelItemLView(Context context, AttributeSet attrs) {
		super(context, attrs);

        if (isInEditMode())
            return;
	}
	@Override 
	 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	 {
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	  final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

	  float unitWidth = 1f;
	  float unitHeight = 1002f / 512;

	  // For example, a parent height of 1002 gives a width of 512, and a height of 501 gives 256.
	  // The second measure call uses EXACTLY specs and overrides the first one.
	  float requestedWidth = (parentHeight * unitWidth / unitHeight);

	  super.onMeasure(MeasureSpec.makeMeasureSpec((int) requestedWidth, 
	    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
	 }

}
