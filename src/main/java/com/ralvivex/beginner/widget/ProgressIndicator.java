/*
 * A plain View that fills a bar from the left edge, with a width proportional to a progress
 * clamped to [0, 1] and its colour read once from a resource.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivex.beginner.R;

public class ProgressIndicator extends View{

	public Paint paint = new Paint();
	public int color;

	public float 	progress;

	public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ProgressIndicator(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		color = context.getResources().getColor(R.color.my_action_bar_dark_bg);
		progress = 0;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	public void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        // The view draws nothing while it has zero size, for example before its first layout.
        if (width != 0 && height != 0) {
            // Padding is ignored. For example, a 300 px wide view at progress 0.25 fills 75 px.
            int progressPixels = (int) (width * progress);

            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRect(0, 0, progressPixels, height, paint);
        }
    }

	public void setProgress(float progress) {
        // The value is clamped, so 1.4 becomes 1 and -0.2 becomes 0. invalidate then schedules
        // onDraw.
        this.progress = Math.max(0.0f, Math.min(1.0f, progress));
        invalidate();
    }
}
