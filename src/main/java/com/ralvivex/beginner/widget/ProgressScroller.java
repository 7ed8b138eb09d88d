/*
 * A horizontal seek bar: onDraw paints a background track inside the padding and fills part of it
 * for the progress, and onTouchEvent turns taps and drags into fractions of the padded width.
 * Fractions reach the OnProgressScrollListener through post, so each one is delivered later on the
 * UI thread. The view never changes its own progress, so the owner must call setProgress for the
 * bar to move. During a drag a fraction is reported only when it differs from the last reported
 * one by more than 0.05.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivex.beginner.R;

public class ProgressScroller extends View{

	public interface OnProgressScrollListener {
		void onProgressScroll(float progress);
	}
	
	public Paint paint = new Paint();
	
	public int backgroundColor;
	public int progressColor;
	
	/**
	 * The last fraction that was dispatched, used as the baseline for the drag threshold.
	 */
	public float lastFraction;
	public float progress;
	
	public OnProgressScrollListener progressListener;
	
	public ProgressScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public ProgressScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public final void dispatchProgress(final float fraction) {
		// post defers the call until after the current touch handling. progressListener is read
		// when the runnable runs, not when it is posted.
		post(new Runnable() {
            @Override
            public void run() {
                progressListener.onProgressScroll(fraction);
            }
        });
	}
	
	public void init(Context context) {
		// A fixed ARGB colour for the track; only the fill colour comes from resources.
		backgroundColor = 0xffd7e4bb;
		progressColor = context.getResources().getColor(R.color.my_action_bar_dark_bg);
		progress = 0;
	}
	
	public float getProgress() {
		return progress;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
        int width = getWidth();
        int height = getHeight();
        
        if (width != 0 && height != 0) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
    
            // The fill measures the padded width. For example, width 220 with 10 px padding on
            // each side and progress 0.5 gives 200 * 0.5 = 100 px, so the bar ends at x = 110.
            int progressPixels = (int) ((width - paddingLeft - getPaddingRight()) * progress);
            
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawRect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom, paint);

            paint.setColor(progressColor);
            canvas.drawRect(paddingLeft, paddingTop, paddingLeft + progressPixels, height - paddingBottom, paint);
        }
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// With no listener the event is not consumed, so the view receives no further events of
		// the gesture.
		if (progressListener == null)
			return false;
		
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth();
		
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, with width 220, 10 px padding on each side and x = 60, the fraction is
            // 50 / 200 = 0.25. A tap in the padding gives a value outside [0, 1], which falls
            // through to super.
            float fraction = (event.getX() - paddingLeft) / (width - paddingLeft - paddingRight);
            if (fraction >= 0.0f && fraction <= 1.0f) {
            	dispatchProgress(fraction);
            	this.lastFraction = fraction;
            	return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	float fraction = (event.getX() - paddingLeft) / (width - paddingLeft - paddingRight);
        	// From a last value of 0.25, a move to 0.28 is ignored and a move to 0.31 is
        	// dispatched. Every move returns true, even an ignored one, so the view keeps the
        	// gesture.
        	if (fraction >= 0.0f && fraction <= 1.0f && Math.abs(fraction - this.lastFraction) > 0.05f) {
        		dispatchProgress(fraction);
        		this.lastFraction = fraction;
        	}
        	return true;
        }
		// ACTION_UP, ACTION_CANCEL and downs outside the track fall through to the default View
		// handling.
		return super.onTouchEvent(event);
    }
	
	/***
	 * Listeners
	 ***/
	
	public void setOnProgressScrollListener(OnProgressScrollListener listener) {
		progressListener = listener;
	}
	
	public void setProgress(float progress) {
        // The value is clamped to [0, 1] and a redraw is scheduled. This is the only way the bar
        // moves.
        this.progress = Math.max(0.0f, Math.min(1.0f, progress));
        invalidate();
    }
}
