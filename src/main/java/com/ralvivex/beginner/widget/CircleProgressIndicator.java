/*
 * Draws a circular progress ring that is measured as a square whose side equals the offered width.
 * A full ring in trackColor is drawn first, then an arc in progressColor that starts at the top
 * and sweeps progress times 360 degrees. Every constructor calls init, which sets the progress to
 * 0 in place of the field's initial 0.7. setProgress clamps the value to the range 0 to 1 and
 * redraws.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressIndicator extends View {
    public float progress = 0.7f;
    public int progressColor = Color.parseColor("#ff006ac4");
    public int trackColor = Color.parseColor("#ffaaaaaa");

    public CircleProgressIndicator(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        progress = 0f;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int measureWidth = getWidth();
        int measureHeight = getHeight();
        int minMeasure = getWidth() > getHeight() ? getHeight() : getWidth();

        if (measureWidth == 0 || measureHeight == 0) {
            return;
        }

        // The stroke is one twentieth of the width. The radius is reduced by one pixel plus half
        // the stroke so the stroke stays inside the view. Example: a width of 200 gives a stroke
        // of 10 and a radius of 94.
        float strokeWidth = measureWidth / 20f;
        float radius = minMeasure / 2f - 1 - strokeWidth / 2;

        RectF ovalRectF = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                getWidth() / 2 + radius, getHeight() / 2 + radius);

        Paint trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        Paint progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        // An angle of 270 degrees points to the top of the circle, and positive sweeps go
        // clockwise, so 0.25 fills the top-right quarter.
        canvas.drawArc(ovalRectF, 270f, 360f, false, trackPaint);
        canvas.drawArc(ovalRectF, 270f, progress * 360f, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first call satisfies the measure contract. The second call replaces both dimensions
        // with the offered width, marked as exact.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY));
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }
}
