/*
 * Draws a score as the current points, a slash and the maximum points, each padded to at least two
 * digits, over a background drawable. onMeasure fixes the height at a fifth of the offered width
 * (12 over 60). onDraw then scales the text size and every x position from that width and height,
 * so the text grows with the view.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util.FontCache;

import com.ralvivex.beginner.R;

import java.util.Locale;

public class StarPointView extends View {

	/**
	 * Reference width in the same units as scoreX and slashX; heightRatio is the height on that
	 * scale and also the divisor for text size and offset.
	 */
	public float refWidth = 60.f;
	public float heightRatio = 12.f;

	public float leftPad = 20.f;

	public float scoreX = 40.0f;
	public float verticalOffset = 1.0f;
	public float textSizeFactor = 10.f;
	public float slashX = 35.0f;
	
	public int textColor = Color.parseColor("#FFFFFF");
	public int dimColor = Color.parseColor("#EEEEEE");
    
	public Typeface typeface = null;
	
	// score
	public double maxPoint = 0.f;
	/**
	 * Both values are cast to int when drawn, so fractions are dropped: 7.9 shows as 07.
	 */
	public double currentPoint = 0.f;


	public StarPointView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		this.setBackgroundResource(R.drawable.star_point_bg_normal);
		
		this.setClickable(true);
	}

	// 绘制文字
	public final void drawText(Canvas canvas, String text, float x, float y,
			float textSize, int color, boolean bold) {
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(textSize);
		Context context = this.getContext();
		typeface = bold ? 
				   FontCache.getBoldFont(context) : FontCache.getRegularFont(context);
		p.setTypeface(typeface);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		Rect bounds = new Rect();

		p.getTextBounds(text, 0, text.length(), bounds);

		// Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the middle of the text sits one pixel above y.
		canvas.drawText(text, x,
				y - 1 - (p.descent() + p.ascent()) / 2, p);
	}

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = this.getWidth();
        float h = this.getHeight();
        // Example: a 300-pixel-wide view is 60 high, giving text size 10*60/12=50, offset 5 and y
        // of 5+25=30, the vertical middle; the current score starts at 20*300/60=100, the slash at
        // 35*300/60=175 and the maximum at 40*300/60=200.
        float textSize = this.textSizeFactor * h / this.heightRatio;
        float offsetY = this.verticalOffset * h / this.heightRatio;

        float currentPointX = this.leftPad * w;
        float scoreX = this.scoreX * w / this.refWidth;
        float slashX = this.slashX * w / this.refWidth;
        // %02d pads to two digits but never cuts: 5 becomes 05, and 123 stays 123. The current
        // score is drawn bold in dimColor.
        String currPointStr = String.format(Locale.US, "%02d", (int)this.currentPoint);
        int textcolor = this.dimColor;
        this.drawText(canvas, currPointStr, currentPointX / this.refWidth,
                offsetY + textSize / 2, textSize, textcolor, true);
        this.drawText(canvas, "/", slashX, offsetY + textSize / 2,
                textSize, this.textColor, false);
        String scorePointStr = String.format(Locale.US, "%02d", (int)this.maxPoint);
        this.drawText(canvas, scorePointStr, scoreX,
                  offsetY + textSize / 2, textSize, this.textColor, false);
        return;
    }

    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored, and the height always follows the width: 300 gives
		// 300*12/60=60.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = (int) (1.f * w * heightRatio / refWidth );
		
		this.setMeasuredDimension(w, h);
	}
}
