/*
 * Attached by QuizAdvanceListener to the completion sound of a passed lesson. It keeps the
 * completed mark layout so HideViewRunnable can hide it.
 */
package com.ralvivex.beginner.activity;

import android.os.Handler;
import android.widget.RelativeLayout;

import app.audio.lesson.AudioPlayer;

/**
 * When playback completes, hides the completed mark 1.5 s later. Progress callbacks are
 * ignored.
 */
public class SoundCompletionListener implements AudioPlayer.PlayerListener {

  public final RelativeLayout layout;

  public SoundCompletionListener(QuizAdvanceListener quizListener, RelativeLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onComplete() {
    // The Handler posts to the looper of the thread that calls onComplete.
    new Handler().postDelayed(new HideViewRunnable(this), 1500);
  }

  @Override
  public void onProgress(float fraction) {
  }

  @Override
  public void onProgress(int position, int duration) {
  }

}
