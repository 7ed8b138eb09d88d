/*
 * A RelativeLayout that stacks three full-size children, a thumbnail image, a clickable play image
 * and a circular progress indicator, and insets each with margins scaled from a 992 x 900 design
 * canvas. The constructor builds the children through initViews, and each size change passes the
 * new size to updateLayout, which recomputes every margin. A tap on the play image shows the
 * progress indicator reset to zero, then forwards the click to the registered OnPlayClickListener.
 * setImage loads the thumbnail from a URL with Picasso, while setVisible, showProgress,
 * hideProgress and setProgress drive the overlays.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import com.ralvivex.beginner.R;

public class LessonStartMainView extends RelativeLayout implements View.OnClickListener {

    /**
     * Design-unit constants: each margin becomes pixels as view size * margin / design size, so
     * the layout keeps its proportions at any size.
     */
    public float designWidth = 992;
    public float designHeight = 900;
    public float thumbnailTopOffset = 147.5f;
    /**
     * Field initializers run in declaration order, so derived values such as this one (147.5 - 67
     * = 80.5) need their sources declared above them.
     */
    public float thumbnailTopMargin = thumbnailTopOffset - 67;
    public float thumbnailBottomMargin = 80.5f;
    public float designThumbnailHeight = designHeight - 202;
    public float designPlayOffset = thumbnailTopOffset + 27.5f;

    public float playHorizontalMargin = 408.5f;
    public float playTopMargin = 320;
    public float playBottomMargin = 320;

    public float designProgressOffset = designPlayOffset + 2;
    /**
     * The progress margins are one design unit smaller than the play margins (407.5 against 408.5,
     * 319 against 320), so the indicator reaches slightly past the play image on every side.
     */
    public float progressTopMargin = playTopMargin - 1;
    public float progressHorizontalMargin = 408.5f - 1;
    public float progressBottomMargin = playBottomMargin - 1;


    public ImageView thumbnailView;
    public ImageView playButton;
    public CircleProgressIndicator progressIndicator;

    /**
     * Holds the last value passed to setVisible.
     */
    public boolean visible = true;

    /**
     * Stays null until setOnPlayClickListener receives a non-null listener, and onClick checks for
     * null before calling it.
     */
    public OnPlayClickListener playClickListener = null;

    public LessonStartMainView(Context context, AttributeSet set) {
        super(context, set);
        // The children are built before the edit-mode check, so the layout preview shows them too.
        initViews();
        if (isInEditMode()) {
            return;
        }
    }

    public void hideProgress() {
        progressIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     *  Calculate layout
     */
    public void updateLayout(int w, int h) {
        float width = w;
        float height = h;

        // Thumbnail
        RelativeLayout.LayoutParams thumbParams = (LayoutParams) thumbnailView.getLayoutParams();
        // With zero horizontal margins the thumbnail spans the full width and is inset only
        // vertically: on a 900 px tall view, 80.5 design units truncate to 80 px at the top and 80
        // px at the bottom.
        thumbParams.leftMargin = 0;
        thumbParams.rightMargin = 0;
        thumbParams.topMargin = (int) (height * thumbnailTopMargin / designHeight);
        thumbParams.bottomMargin = (int) (height * thumbnailBottomMargin / designHeight);
        thumbnailView.setLayoutParams(thumbParams);

        // Play button
        RelativeLayout.LayoutParams playParams = (LayoutParams) playButton.getLayoutParams();
        // Equal left and right margins centre the play image. On a 496 px wide view, 496 * 408.5 /
        // 992 = 204.25, which truncates to 204 px per side and leaves 88 px.
        playParams.leftMargin = (int) (width * playHorizontalMargin / designWidth);
        playParams.rightMargin = (int) (width * playHorizontalMargin / designWidth);
        // Equal top and bottom margins of 320 units centre the image vertically. A 900 px tall
        // view leaves it 260 px high.
        playParams.topMargin = (int) (height * playTopMargin / designHeight);
        playParams.bottomMargin = (int) (height * playBottomMargin / designHeight);
        playButton.setLayoutParams(playParams);

        // Progress
        RelativeLayout.LayoutParams progressParams = (LayoutParams) progressIndicator.getLayoutParams();
        // At 992 px width the progress margin is 407 px against 408 px for the play image, so the
        // ring is 1 px wider on each side.
        progressParams.leftMargin = (int) (width * progressHorizontalMargin / designWidth);
        progressParams.rightMargin = (int) (width * progressHorizontalMargin / designWidth);
        progressParams.topMargin = (int) (height * progressTopMargin / designHeight);
        progressParams.bottomMargin = (int) (height * progressBottomMargin / designHeight);
        progressIndicator.setLayoutParams(progressParams);
    }

    /**
     *  Set visibility of the play button
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // INVISIBLE rather than GONE keeps the play image's space in the layout.
        playButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     *  Initialize subviews
     */
    public void initViews() {
        // Thumbnail
        thumbnailView = new ImageView(getContext());
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each child gets MATCH_PARENT and is pinned to all four parent edges; its real size comes
        // only from the margins that updateLayout sets.
        LayoutParams thumbnailViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbnailViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        thumbnailViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        thumbnailViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        thumbnailViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The order of addView sets the drawing order: the thumbnail at the bottom, the play image
        // above it and the progress indicator on top.
        addView(thumbnailView, thumbnailViewParams);

        // Play button
        playButton = new ImageView(getContext());
        playButton.setImageResource(R.drawable.ic_play_button);
        playButton.setClickable(true);
        LayoutParams playButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(playButton, playButtonParams);

        // Circle progress indicator
        progressIndicator = new CircleProgressIndicator(getContext());
        progressIndicator.setClickable(false);
        LayoutParams progressIndicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        progressIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        progressIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        progressIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(progressIndicator, progressIndicatorParams);
        // The indicator stays hidden until showProgress, which a play tap triggers.
        progressIndicator.setVisibility(INVISIBLE);

        // Add OnClickListener to the play button
        playButton.setOnClickListener(this);
    }

    public void showProgress() {
        progressIndicator.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The indicator is shown and reset before the listener runs, so a listener that calls
        // setProgress or hideProgress has the final say.
        showProgress();
        setProgress(0.0f);
        if (playClickListener != null) {
            playClickListener.onClick(v);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // updateLayout runs before super, and its setLayoutParams calls request a fresh layout
        // with the new margins.
        updateLayout(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setImage(String imageUrl) {
        // A null or empty URL leaves the current thumbnail unchanged.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return;
        }

        Picasso.with(getContext()).load(imageUrl).into(thumbnailView);
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        // A null listener is ignored, so once a listener is set this method cannot clear it.
        if (listener == null) {
            return;
        }

        playClickListener = listener;
    }

    public void setProgress(float progress) {
        progressIndicator.setProgress(progress);
    }

    /**
     * v is the play image that was tapped.
     */
    public interface OnPlayClickListener {
        void onClick(View v);
    }
}
