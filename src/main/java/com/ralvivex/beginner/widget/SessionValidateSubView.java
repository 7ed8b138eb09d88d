/*
 * Draws one answer tile as five full-size layers stacked in add order: the picture, a selection
 * frame, a correct frame, an incorrect frame and a progress indicator on top. The three frames
 * start hidden; setFrameSelected and showFeedback switch them on, while reset hides them all and
 * zeroes progress. setImage loads a picture from a URL with Picasso, showing the placeholder
 * drawable until it arrives.
 */
package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ralvivex.beginner.R;

public class SessionValidateSubView extends RelativeLayout {
	// views

	public ImageView image;
	public ImageView selectedFrame;
	public ImageView correctFrame;
	public ImageView incorrectFrame;

	public RectangleProgressIndicator progressIndicator;

	public SessionValidateSubView(Context context) {
		super(context);

		this.initViews();
	}

	public SessionValidateSubView(Context context, AttributeSet set) {
		super(context, set);
		this.initViews();
	}

	public void reset() {
		this.selectedFrame.setVisibility(View.INVISIBLE);
		this.correctFrame.setVisibility(View.INVISIBLE);
		this.incorrectFrame.setVisibility(View.INVISIBLE);
		this.progressIndicator.setProgress(0.f);
	}

	public void setProgress(float progress) {
		this.progressIndicator.setProgress(progress);
	}

	public void setFrameSelected(boolean selected) {
		this.selectedFrame.setVisibility(selected ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Final because both constructors call it; an override in a subclass would otherwise run
	 * before that subclass's own fields are set.
	 */
	public final void initViews() {
		// Clickable from the start, so the tile takes touches even before a listener is set.
		this.setClickable(true);

		this.image = new ImageView(this.getContext());
		this.selectedFrame = new ImageView(this.getContext());
		this.correctFrame = new ImageView(this.getContext());
		this.incorrectFrame = new ImageView(this.getContext());
		this.progressIndicator = new RectangleProgressIndicator(
				this.getContext());

		// image, selectedFrame, correctFrame, incorrectFrame, progressIndicator
		this.image.setImageResource(R.drawable.placeholder_image);
		this.selectedFrame.setImageResource(R.drawable.frame_selected_bg);
		this.correctFrame.setImageResource(R.drawable.frame_correct_case);
		this.incorrectFrame.setImageResource(R.drawable.frame_incorrect_case);

		this.image.setScaleType(ImageView.ScaleType.FIT_XY);
		this.selectedFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		this.correctFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		this.incorrectFrame.setScaleType(ImageView.ScaleType.FIT_XY);

		// All three param sets fill the tile and pin it to every edge, so each layer covers the
		// same rectangle.
		LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		p1.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);

		LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		p2.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);

		LayoutParams p3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		p3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);

		this.addView(image, p1);
		// The three frames share the one p2 object, so a change to p2 would move all three
		// together.
		this.addView(selectedFrame, p2);
		this.addView(correctFrame, p2);
		this.addView(incorrectFrame, p2);
		// Added last, so the progress indicator draws above the picture and every frame.
		this.addView(progressIndicator, p3);

		// Frames stay hidden until setFrameSelected or showFeedback turns one on.
		this.selectedFrame.setVisibility(View.INVISIBLE);
		this.correctFrame.setVisibility(View.INVISIBLE);
		this.incorrectFrame.setVisibility(View.INVISIBLE);
	}

	public void showFeedback(boolean correct) {
		// Shows only the chosen frame and never hides the other, so a call with true and then one
		// with false leaves both visible until reset.
		ImageView ip = correct ? this.correctFrame : this.incorrectFrame;

		ip.setVisibility(View.VISIBLE);
	}

	public void setImage(String url) {
		// Null or empty URLs return before Picasso is touched, so the tile keeps whatever image it
		// already shows.
		if(url == null || url.isEmpty()){
			return;
		}
		
		RequestCreator rq = Picasso.with(getContext()).load(url);
		// The placeholder shows while Picasso loads the URL in the background and then swaps in
		// the result.
		rq.placeholder(R.drawable.placeholder_image);
		rq.into(this.image);
	}
}
