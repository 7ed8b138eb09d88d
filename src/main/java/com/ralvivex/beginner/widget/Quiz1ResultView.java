/*
 * Draws a score as "correct / total" over a fixed background drawable, with positions and text
 * size set in a 600 x 700 design space and scaled to the view. onMeasure derives the height from
 * the width to keep that ratio. onDraw scales the coordinates and draws three horizontally centred
 * strings through drawText. The counts start at 9 and 10 and are public fields, so callers set
 * them directly.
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

public class Quiz1ResultView extends View {

	public float designWidth = 600;
	public float designHeight = 700;
	public float designCorrectX = 267;
	public float designTotalX = 328;
	/**
	 * The text's vertical centre: 700 - 164 = 536 design units.
	 */
	public float designTextY = designHeight - 164;
	public float designSlashX = 299;
	public float designTextSize = 40;
	
	public int totalColor = Color.parseColor("#FFFFFFFF");
	public int correctColor = Color.parseColor("#FFFFFFFF");
	public Typeface typeface = null;	

	public double totalCount = 10;
	public double correctCount = 9;
	
	public Quiz1ResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.quiz_great_bg);
		setClickable(true);
		
		if (isInEditMode()) {
			return;
		}
	}

	/**
	 * The baseline is placed at y - (descent + ascent) / 2, which centres the glyphs on y because
	 * ascent is negative. For example, ascent -30 and descent 8 give a baseline at y + 11. The
	 * bold typeface is fetched on the first draw and cached in the field.
	 */
	public final void drawText(Canvas canvas, String text, float x, float y, float textSize, int textColor) {
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		
		if (typeface == null) {
			typeface = FontCache.getBoldFont(getContext());
		}
		if (typeface != null) paint.setTypeface(typeface);
		
		paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		
		// For example, a 300 x 350 view gives text size 20, textY 268, correctX 133.5, slashX
		// 149.5 and totalX 164.
		float textSize = designTextSize * height / designHeight;
		float textY = designTextY * height / designHeight;
		float correctX = designCorrectX * width / designWidth;
		float totalX = designTotalX * width / designWidth;
		float slashX = designSlashX * width / designWidth;
		
		// The double counts are truncated to int before formatting, so 9.7 displays as 9.
		drawText(canvas, String.format("%d", (int) correctCount), correctX, textY, textSize, correctColor);
		drawText(canvas, "/", slashX, textY, textSize, correctColor);
		drawText(canvas, String.format("%d", (int) totalCount), totalX, textY, textSize, totalColor);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored. For example, a width of 300 gives a height of 300 * 700 /
		// 600 = 350.
		int height = (int) (parentWidth * 1.0f * designHeight / designWidth);
		
		setMeasuredDimension(parentWidth, height);
	}
	
	
}
