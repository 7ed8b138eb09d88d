/*
 * Builds a black full-screen frame holding an AspectRatioVideoView and passes the video's size to
 * it once the media player is prepared. The activity closes when playback completes. The path is
 * the fixed instruction.mp4 in the storage download folder, the file SplashActivity downloads.
 */
package com.ralvivex.beginner.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StorageUtil;

import com.ralvivex.beginner.widget.AspectRatioVideoView;

/**
 * Plays the downloaded instruction video, centred at its own aspect ratio, and closes when it
 * ends.
 */
public class VideoActivity extends AppCompatActivity
{
	/**
	 * Kept as a field so the prepared listener can set its videoWidth and videoHeight.
	 */
	public AspectRatioVideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		videoView = new AspectRatioVideoView(this);
		// Gravity.CENTER centres the view in the frame when it measures smaller than the screen.
		layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(layout);

		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				// The view keeps the video's size from here on.
				videoView.videoWidth = mp.getVideoWidth();
				videoView.videoHeight = mp.getVideoHeight();
				// Asks for a new layout pass so the width and height just set take effect.
				videoView.requestLayout();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				// There is no replay; finishing returns to the activity underneath.
				finish();
			}
		});
		videoView.setVideoPath(StorageUtil.getDownloadDir(this) + "/instruction.mp4");
		// Called before preparation; the VideoView begins playback once the file is prepared.
		videoView.start();
	}
}
