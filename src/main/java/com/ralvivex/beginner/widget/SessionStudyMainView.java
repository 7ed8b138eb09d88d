/*
 * Shows one full-size image inside a box that keeps the designWidth:designHeight aspect ratio,
 * loading the picture from a URL with Picasso. onMeasure shrinks whichever dimension is too large
 * for that ratio, then measures exactly at the reduced size. The image's top margin scales with
 * the height so it stays in proportion. onSizeChanged repeats the margin update with the final
 * size.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ralvivex.beginner.R;

public class SessionStudyMainView extends RelativeLayout {


    public ImageView imageView;

    /**
     * These values fix a 999:700 aspect ratio; topMarginRatio is the image's top margin in the
     * same design units.
     */
    public float designWidth = 999, designHeight = 700;
    public float topMarginRatio = 80;

    public SessionStudyMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView();
    }

    public void initImageView()
    {
        // The image fills the parent, and FIT_XY stretches it to the bounds left after the top
        // margin.
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.placeholder_image);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(imageView, params);
    }

    public void updateImageMargin( int width, int height )
    {
        LayoutParams lparams = (LayoutParams)imageView.getLayoutParams();
        lparams.leftMargin = 0;
        lparams.rightMargin = 0;
        // For example, a height of 350 gives a top margin of 80 × 350 / 700 = 40 px.
        lparams.topMargin = (int)(topMarginRatio * height / designHeight);
        lparams.bottomMargin = 0;

        imageView.setLayoutParams(lparams);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, 1080 × 1000 gives a ratio of 1.08, below 999/700 ≈ 1.427, so height becomes
        // 1080 × 700 / 999 ≈ 756. A height of 0 with a nonzero width makes the ratio infinite, so
        // width becomes 0.
        float ratio = (float)width * 1 / height;
        // keep the design aspect ratio inside the available space
        if( ratio > designWidth / designHeight )
        {
            width = (int)(height * designWidth * 1 / designHeight );
        }else{
            height = (int)( width * designHeight * 1 / designWidth );
        }
        updateImageMargin( width, height );
        // The view is re-measured exactly at the adjusted size, whatever mode the incoming specs
        // had.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY )
                , MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY ));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateImageMargin( w, h );
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setImage(String imageUrl )
    {
        // A null or empty URL leaves the current image in place. Otherwise the placeholder is
        // shown until Picasso finishes loading into the image view.
        if( imageUrl == null || imageUrl.isEmpty()) return;
        RequestCreator requestCreator = Picasso.with(getContext()).load(imageUrl);
        requestCreator.placeholder(R.drawable.placeholder_image);
        requestCreator.into(imageView);
    }

}
