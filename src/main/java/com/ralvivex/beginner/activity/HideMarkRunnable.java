/*
 * Hides a quiz mark layout and then frees the quiz activity's current sound player.
 * QuizAdvanceListener posts it 2.5 s after showing the failed mark.
 */
package com.ralvivex.beginner.activity;

import android.view.View;
import android.widget.RelativeLayout;

import app.audio.lesson.AudioPlayer;

public class HideMarkRunnable implements Runnable {

  private final RelativeLayout layout;
  private final QuizAdvanceListener listener;

  public HideMarkRunnable(QuizAdvanceListener listener, RelativeLayout layout) {
    this.listener  = listener;
    this.layout = layout;
  }

  @Override
  public void run() {
    this.layout.setVisibility(View.GONE);
    AudioPlayer.release(listener.activity.soundPlayer);
  }
}
