/*
 * When videoWidth and videoHeight are both positive, onMeasure divides the video size by whichever
 * ratio to the offered sizes is larger, so the result keeps the video's shape and fits within
 * both. When either field is not positive, the stock VideoView measuring is used. The fields are
 * read only while measuring, so new values take effect on the next measure pass.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Shrinks the measured size to the largest box with the video's aspect ratio that fits the sizes
 * the measure specs offer.
 */
public class AspectRatioVideoView extends VideoView {
    public int videoWidth = 0;
    public int videoHeight = 0;

    public AspectRatioVideoView(Context context) {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int measureWidth;
            int measureHeight;
            // Example: a 1920x1080 video offered 1080x1080 gives a heightRatio of 1.0 and a
            // widthRatio of about 1.78. The width ratio wins, so the view measures 1080 by
            // ceil(607.5) = 608.
            float heightRatio = (float) videoHeight / height;
            float widthRatio = (float) videoWidth / MeasureSpec.getSize(widthMeasureSpec);
            if(heightRatio > widthRatio) {
                measureHeight = (int)Math.ceil(videoHeight / heightRatio);
                measureWidth = (int)Math.ceil(videoWidth / heightRatio);
            } else {
                measureHeight = (int)Math.ceil(videoHeight / widthRatio);
                measureWidth = (int)Math.ceil(videoWidth / widthRatio);
            }
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
