/*
 * Draws a progress bar over a grey track, filling the clamped progress fraction of the width with
 * a shape that has rounded ends. setProgress clamps the value and redraws. onDraw builds a closed
 * path that runs along the bottom edge, then joins a right-hand arc and a left-hand arc. How far
 * those arcs sweep depends on whether the fill is at least twice the height long.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SessionProgressIndicator extends View {

    public float progress = 0;
    public SessionProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SessionProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void initialize(Context context)
    {
        progress = 0.0f;
    }

    public float getProgress()
    {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // nWidth is the view width less 2, which leaves a 1 px inset on each side of the track.
        float nWidth = (float)this.getWidth() - 2.0f;
        float nHeight = (float)(this.getHeight());

        if( nWidth == 0 || nHeight == 0)
        {
            return;
        }


        float nCurrentLength = nWidth * progress;


        Paint paint0 = new Paint();
        paint0.setAntiAlias(true);
        paint0.setStyle(Paint.Style.FILL);
        paint0.setColor( Color.parseColor("#484848"));
        canvas.drawRect(new RectF( 1, 0, nWidth - 1, nHeight - 1), paint0);

        Path path = new Path();
        Path pathTrack = new Path();
        // The fill path starts at the bottom-left inset and runs along the bottom edge to the end
        // of the fill.
        path.moveTo(1, nHeight - 1 );
        path.lineTo(nCurrentLength  - 1, nHeight - 1 );

        pathTrack.moveTo( 1, nHeight - 1 );
        pathTrack.lineTo( nCurrentLength - 1, nHeight - 1 );



        // For example, with nHeight 20 and a fill length of 20, the ratio is (20 - 10) / 20 = 0.5.
        // Its arccosine is π/3, so each arc sweeps 60 degrees.
        if( nCurrentLength < nHeight * 2)
        {
            // too short for both round ends: cut the arcs at the matching angle
            float angle = (float)Math.abs(Math.acos( (double)(nHeight - nCurrentLength / 2) / nHeight ));

            // Each arc's oval is twice the height wide and ends at the fill's right edge; the
            // sweep runs counterclockwise by the computed angle. arcTo joins the current point to
            // each arc's start with a straight line.
            path.arcTo(new RectF(nCurrentLength - 1 - nHeight * 2, 0, nCurrentLength - 1, nHeight - 1), 0, -angle * 180 / (float) Math.PI);
            path.arcTo(new RectF(1, 0, nHeight * 2 - 1, nHeight - 1 ), angle * 180 / (float) Math.PI + 180, -angle * 180 / (float) Math.PI);
        }
        else {
            // With room for full ends, the right arc sweeps from the top of its oval to its right
            // side. The path then runs along the top edge to x = nHeight + 1 before the left arc.
            path.arcTo(new RectF(nCurrentLength - 1 - nHeight * 2, 0, nCurrentLength - 1, nHeight - 1), -90, 90);
            path.lineTo(nHeight + 1, 0);
            path.arcTo(new RectF(1, 0, nHeight * 2 - 1, nHeight - 1), -90, -90);
        }
        // Closing the path joins the left arc back to the starting bottom-left point.
        path.close();
        pathTrack.close();


        Paint paint = new Paint();
        paint.setColor( Color.parseColor("#c90a4d") );
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);

    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

}
