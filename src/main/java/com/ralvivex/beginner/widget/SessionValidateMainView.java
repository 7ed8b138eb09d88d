/*
 * Shows four answer tiles in a two-by-two grid and tracks which one the user picks. The
 * constructor builds four SessionValidateSubView children that each fill the whole view, and
 * layoutSubViews then pushes each one into its own cell by setting margins scaled from a 950 by
 * 666 reference board, redone on every measure and size change. A tap on a tile runs onClick,
 * which shows only that tile's selection frame, stores its index and notifies the
 * OnSelectedListener; setSelectedIndex does the same without notifying. Callers drive each tile by
 * index 0 to 3 through setProgress, setFeedbackVisible, setImages and reset.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SessionValidateMainView extends RelativeLayout implements View.OnClickListener {
	// 初始数据
	public float refWidth = 950.f;
	/**
	 * Together with refWidth above, this is the reference board in abstract units; every position
	 * and item size below is measured on this board and scaled by view pixels over these sizes.
	 */
	public float refHeight = 666.f;
	/**
	 * Tile size on the board; with tiles at 0 and 475 across and 0 and 333 down, this leaves a
	 * 15-unit gap between columns and a 13-unit gap between rows, and the same at the right and
	 * bottom edges.
	 */
	public float itemWidth = 460.f;
	public float itemHeight = 320.f;

	/**
	 * Top-left corner of each tile on the reference board; these are public, so a caller can
	 * rearrange the grid, and a change takes effect at the next layoutSubViews.
	 */
	public float firstLeft = 0.0f;
	public float firstTop = 0.0f;
	public float secondLeft = 475.f;
	public float secondTop = 0.0f;
	public float thirdLeft = 0.0f;
	public float thirdTop = 333.f;
	public float fourthLeft = 475;
	public float fourthTop = 333;

	// Views
	public SessionValidateSubView firstView;
	public SessionValidateSubView secondView;
	public SessionValidateSubView thirdView;
	public SessionValidateSubView fourthView;

	/**
	 * Index of the tile last chosen, 0 to 3, or -1 before any choice; setSelectedIndex stores any
	 * other value as given too.
	 */
	public int selectedIndex = -1;

	public interface OnSelectedListener {
		void onSelected(int index);
	}

	/**
	 * Told of each tap-driven selection after selectedIndex and the frames are updated; null means
	 * nobody is told.
	 */
	public OnSelectedListener onSelectedListener = null;

	/**
	 * Read only by onClick: when false, taps are ignored, while the index-based methods still
	 * work.
	 */
	public boolean enabled = true;

	public SessionValidateMainView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// The four children must exist before any other method runs, since every method here
		// dereferences them without null checks.
		this.initViews();
	}

	public void reset() {
		// Clears selection, feedback frames and progress on every tile but leaves selectedIndex as
		// it was, so getSelectedIndex still returns the earlier choice.
		this.firstView.reset();
		this.secondView.reset();
		this.thirdView.reset();
		this.fourthView.reset();
	}

	public void setProgress(int index, float progress) {
		SessionValidateSubView sub = null;
		// Maps index 0 to 3 onto a tile; any other index leaves sub null and the call does
		// nothing.
		if (index == 0)
			sub = this.firstView;
		else if (index == 1)
			sub = this.secondView;
		else if (index == 2)
			sub = this.thirdView;
		else if (index == 3)
			sub = this.fourthView;
		
		if(sub == null)
			return;

		sub.setProgress(progress);
	}

	// 布局
	public void layoutSubViews(int viewWidth, int viewHeight) {
		// Despite the names these hold the reference sizes, not ratios; each margin is reference
		// units times view pixels divided by the reference size.
		float wRatio = this.refWidth;
		float hRatio = this.refHeight;

		// The cast holds because initViews added each tile with RelativeLayout.LayoutParams.
		LayoutParams firstLP = (LayoutParams) this.firstView
				.getLayoutParams();

		// Each tile keeps MATCH_PARENT, so its size is whatever the four margins leave. Example
		// with a 475 by 333 view: the second tile gets left 475*475/950=237 and right
		// (950-475-460)*475/950=7.5, truncated to 7, leaving 231 pixels, about half of 460.
		firstLP.leftMargin = (int) (this.firstLeft * viewWidth / wRatio);
		firstLP.rightMargin = (int) ((wRatio - this.firstLeft - this.itemWidth)
				* viewWidth / wRatio);
		firstLP.topMargin = (int) (this.firstTop * viewHeight / hRatio);
		firstLP.bottomMargin = (int) ((hRatio - this.firstTop - this.itemHeight)
				* viewHeight / hRatio);
		// Setting the changed params back requests a new layout, so the margins take effect.
		this.firstView.setLayoutParams(firstLP);

		LayoutParams secondLP = (LayoutParams) this.secondView
				.getLayoutParams();

		secondLP.leftMargin = (int) (this.secondLeft * viewWidth / wRatio);
		secondLP.rightMargin = (int) ((wRatio - this.secondLeft - this.itemWidth)
				* viewWidth / wRatio);
		secondLP.topMargin = (int) (this.secondTop * viewHeight / hRatio);
		secondLP.bottomMargin = (int) ((hRatio - this.secondTop - this.itemHeight)
				* viewHeight / hRatio);
		this.secondView.setLayoutParams(secondLP);

		LayoutParams thirdLP = (LayoutParams) this.thirdView
				.getLayoutParams();

		thirdLP.leftMargin = (int) (this.thirdLeft * viewWidth / wRatio);
		thirdLP.rightMargin = (int) ((wRatio - this.thirdLeft - this.itemWidth)
				* viewWidth / wRatio);
		// The second row starts at 333 of 666, so in a 333-pixel-high view its top margin is
		// 166.5, truncated to 166, and its bottom margin (666-333-320)*333/666=6.5 becomes 6.
		thirdLP.topMargin = (int) (this.thirdTop * viewHeight / hRatio);
		thirdLP.bottomMargin = (int) ((hRatio - this.thirdTop - this.itemHeight)
				* viewHeight / hRatio);
		this.thirdView.setLayoutParams(thirdLP);

		LayoutParams fourthLP = (LayoutParams) this.fourthView
				.getLayoutParams();

		fourthLP.leftMargin = (int) (this.fourthLeft * viewWidth / wRatio);
		fourthLP.rightMargin = (int) ((wRatio - this.fourthLeft - this.itemWidth)
				* viewWidth / wRatio);
		fourthLP.topMargin = (int) (this.fourthTop * viewHeight / hRatio);
		fourthLP.bottomMargin = (int) ((hRatio - this.fourthTop - this.itemHeight)
				* viewHeight / hRatio);
		this.fourthView.setLayoutParams(fourthLP);
	}

	// 设置答案是否对
	public void setFeedbackVisible(int index, boolean correct) {
		// Out-of-range indexes are ignored, as in setProgress.
		SessionValidateSubView sub = null;
		if (index == 0)
			sub = this.firstView;
		else if (index == 1)
			sub = this.secondView;
		else if (index == 2)
			sub = this.thirdView;
		else if (index == 3)
			sub = this.fourthView;
		
		if(sub == null)
			return;

		// Only turns a frame on; the opposite frame is not hidden, so clearing feedback takes
		// reset.
		sub.showFeedback(correct);
	}

	// 设置图片
	public void setImages(String image1, String image2, String image3, String image4) {
		// A null or empty URL leaves that tile's current image in place, because the tile's
		// setImage returns early for it.
		this.firstView.setImage(image1);
		this.secondView.setImage(image2);
		this.thirdView.setImage(image3);
		this.fourthView.setImage(image4);
	}

	// 初始化界面
	public void initViews() {

		this.firstView = new SessionValidateSubView(this.getContext());
		this.secondView = new SessionValidateSubView(this.getContext());
		this.thirdView = new SessionValidateSubView(this.getContext());
		this.fourthView = new SessionValidateSubView(this.getContext());
		// Every tile starts full size and pinned to all four parent edges; only the margins from
		// layoutSubViews separate them, so all four overlap until the first measure.
		RelativeLayout.LayoutParams lp1 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.addView(this.firstView, lp1);

		RelativeLayout.LayoutParams lp2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.addView(this.secondView, lp2);

		RelativeLayout.LayoutParams lp3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.addView(this.thirdView, lp3);

		RelativeLayout.LayoutParams lp4 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.addView(this.fourthView, lp4);

		// This view is the click listener for all four tiles, which is what lets onClick cast its
		// argument to SessionValidateSubView.
		this.firstView.setOnClickListener(this);
		this.secondView.setOnClickListener(this);
		this.thirdView.setOnClickListener(this);
		this.fourthView.setOnClickListener(this);

		return;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void onClick(View v) {
		// A disabled grid drops the tap entirely: no frame change, no index change, no callback.
		if (!enabled)
			return;

		SessionValidateSubView subView = (SessionValidateSubView) v;

		// Identity comparison picks the tapped tile; tapping the tile already selected repeats the
		// same updates and notifies the listener again.
		if (subView == this.firstView) {
			this.firstView.setFrameSelected(true);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(false);
			this.selectedIndex = 0;
			// The listener runs after selectedIndex is set, so calling getSelectedIndex inside it
			// returns the new value.
			if (this.onSelectedListener != null)
				this.onSelectedListener.onSelected(0);
		} else if (subView == this.secondView) {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(true);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(false);
			this.selectedIndex = 1;

			if (this.onSelectedListener != null)
				this.onSelectedListener.onSelected(1);
		} else if (subView == this.thirdView) {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(true);
			this.fourthView.setFrameSelected(false);
			this.selectedIndex = 2;

			if (this.onSelectedListener != null)
				this.onSelectedListener.onSelected(2);
		} else if (subView == this.fourthView) {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(true);
			this.selectedIndex = 3;

			if (this.onSelectedListener != null)
				this.onSelectedListener.onSelected(3);
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// MeasureSpec.getSize returns the size whatever the mode, so under AT_MOST the view still
		// claims the full offered size, and under UNSPECIFIED the size may be 0, which makes every
		// margin 0.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Do layout
		this.layoutSubViews(w, h);

		// make measure specs
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
				MeasureSpec.EXACTLY);

		// Measuring again after layoutSubViews measures the children against the new margins, and
		// the EXACTLY specs fix this view's own measured size at w by h.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Recomputes the margins whenever the size changes, so the grid follows each new size.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Do layout
		this.layoutSubViews(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only stores the flag that onClick reads; the tiles' own enabled state is left untouched.
		this.enabled = enabled;
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.onSelectedListener = listener;
	}

	public void setSelectedIndex(int index) {
		// Updates the frames and the stored index but never calls onSelectedListener; any index
		// other than 0 to 3, such as -1, hides every frame.
		this.selectedIndex = index;

		if (index == 0) {
			this.firstView.setFrameSelected(true);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(false);
		} else if (index == 1) {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(true);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(false);
		} else if (index == 2) {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(true);
			this.fourthView.setFrameSelected(false);
		} else if (index == 3) {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(true);
		} else {
			this.firstView.setFrameSelected(false);
			this.secondView.setFrameSelected(false);
			this.thirdView.setFrameSelected(false);
			this.fourthView.setFrameSelected(false);
		}
	}
}
