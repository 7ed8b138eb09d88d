/*
 * Draws a flat horizontal bar whose filled width is the progress fraction of the view's width.
 * setProgress clamps the value and invalidates, and onDraw recomputes the fill from the current
 * size.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RectangleProgressIndicator extends View {

    public float progress = 0;

    public RectangleProgressIndicator(Context context) {
        super(context);
        initialize(context);
    }

    public RectangleProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public RectangleProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void initialize(Context context)
    {
    }

    public float getProgress()
    {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // nWidth is the view width less 2, which leaves a 1 px inset on each side.
        float nWidth = (float)this.getWidth() - 2.0f;
        float nHeight = (float)(this.getHeight());

        if( nWidth == 0 || nHeight == 0)
        {
            return;
        }


        // For example, a view 202 px wide gives nWidth 200; at progress 0.25 the fill spans x = 1
        // to 49.
        float nCurrentLength = nWidth * progress;


        Paint paint0 = new Paint();
        paint0.setAntiAlias(true);
        paint0.setStyle(Paint.Style.FILL);
        paint0.setColor( Color.TRANSPARENT );
        canvas.drawRect(new RectF( 1, 0, nWidth - 1, nHeight - 1), paint0);

        Paint paint = new Paint();
        paint.setColor( Color.parseColor("#883364c5"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(1, 0, nCurrentLength - 1, nHeight - 1, paint);

    }

    /**
     * Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0 before redrawing.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

}
