/*
 * Draws a horizontal pill whose filled length is the progress fraction of the view's width. The
 * filled shape is built as two closed paths that meet on the vertical center line: the upper half
 * uses one paint and the lower half a darker one. setProgress clamps the value to the range 0 to 1
 * and requests a redraw. The init method sets the starting value to 0.5.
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

/**
 * Pill-shaped progress bar drawn with translucent fills.
 */
public class AlphaProgressIndicator extends View {

	public float progress = 0.5f;

	public AlphaProgressIndicator(Context context) {
		super(context);
		init(context);
	}

	public AlphaProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AlphaProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    public void init(Context context) {
        progress = 0.5f;
    }

	public float getProgress() {
		return progress;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// flag is used as a multiplier of 2, so radius * flag is the cap diameter. offset insets
		// the shape by one pixel.
		float flag = 2;
		float offset = 1;

		float width = getWidth() - flag * offset;
		float height = getHeight();
		float radius = height / 2f;

		if (width == 0 || height == 0) {
			return;
		}

		float left = offset;
		float top = 0;
		float right = width - offset;
		float bottom = height - offset;
		float centerY = radius - offset;
		// Example: a view 202 wide and 40 high gives width 200 and radius 20. At progress 0.5,
		// basePixel is 100 and end is 99.
		float basePixel = width * progress;
		// right end of the filled part
		float end = basePixel - offset;

		Paint panel = new Paint();
		panel.setAntiAlias(true);
		panel.setStyle(Paint.Style.FILL);
		panel.setColor(Color.TRANSPARENT);

		RectF rf = new RectF(left, top, right, bottom);
		canvas.drawRoundRect(rf, radius, radius, panel);

		final Path filledPath = new Path();
		Path brokenPath = new Path();

		// filledPath is the upper half of the filled pill, brokenPath the lower half
		filledPath.moveTo(offset, centerY);
		filledPath.lineTo(end, centerY);

		brokenPath.moveTo(offset, centerY);
		brokenPath.lineTo(end, centerY);

		// When the fill is at least one diameter long, each half draws a full quarter arc at the
		// right end, a straight edge and a quarter arc at the left cap, ending back on the center
		// line.
		if (basePixel >= radius * flag) {
			filledPath.arcTo(new RectF(end - radius * flag, top, end, bottom), 0, -90);
			filledPath.lineTo(radius + offset, 0);
			filledPath.arcTo(new RectF(left, top, radius * flag - offset, bottom), -90, -90);

			brokenPath.arcTo(new RectF(end - radius * flag, top, end, bottom), 0, 90);
			brokenPath.lineTo(radius + offset, bottom);
			brokenPath.arcTo(new RectF(left, top, radius * flag - offset, bottom), 90, 90);
		} else {
			// Shorter than both caps: cut the caps at the angle where they meet
			float alpha = (float) Math.abs(Math.acos((double) (radius - basePixel / flag) / radius));
			filledPath.arcTo(new RectF(end - radius * flag, top, end, bottom), 0, -alpha * 180 / (float) Math.PI);
			filledPath.arcTo(new RectF(left, top, radius * flag - offset, bottom), 180 + alpha * 180 / (float) Math.PI, -alpha * 180 / (float) Math.PI);

			brokenPath.arcTo(new RectF(end - radius * flag, top, end, bottom), 0, alpha * 180 / (float) Math.PI);
			brokenPath.arcTo(new RectF(left, top, radius * flag - offset, bottom), 180 - alpha * 180 / (float) Math.PI, alpha * 180
					/ (float) Math.PI);
		}
		filledPath.close();
		brokenPath.close();

		Paint paintFillProgress = new Paint();
		paintFillProgress.setColor(Color.parseColor("#883364c5"));
		paintFillProgress.setStyle(Paint.Style.FILL);
		paintFillProgress.setAntiAlias(true);

		canvas.drawPath(filledPath, paintFillProgress);

		Paint paintBorder = new Paint();
		paintBorder.setColor(Color.parseColor("#880a44b9"));
		paintBorder.setStyle(Paint.Style.FILL);
		paintBorder.setAntiAlias(true);

		canvas.drawPath(brokenPath, paintBorder);
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
	}
}
