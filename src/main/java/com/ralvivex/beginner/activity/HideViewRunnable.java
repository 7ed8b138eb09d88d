/*
 * Hides the mark layout held by a SoundCompletionListener, which posts it after the completion
 * sound ends.
 */
package com.ralvivex.beginner.activity;

import android.view.View;

public class HideViewRunnable implements Runnable {

  private final SoundCompletionListener listener;

  public HideViewRunnable(SoundCompletionListener listener) {
    this.listener  = listener;
  }

  @Override
  public void run() {
    listener.layout.setVisibility(View.GONE);
  }
}
