/*
 * Measures at the offered width with a height scaled by designHeight over designWidth.
 * updateLayout gets these sizes before the final measure with both sizes exact.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LessonStartMainPView extends LessonStartMainView {

	public LessonStartMainPView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The height is computed in float, then truncated toward zero by the int cast.
		int height = (int) ((float) parentWidth *1.0f * designHeight / designWidth);
		updateLayout(parentWidth, height);
		
		super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}
