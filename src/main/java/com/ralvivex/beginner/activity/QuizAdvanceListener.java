package com.ralvivex.beginner.activity;

import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.audio.lesson.AudioPlayer;

import com.ralvivex.beginner.R;

/**
 * Runs when the result fade-out ends. It frees the sound, clears showingResult and moves to the next
 * quiz, then shows a completed or failed mark once all quizzes are scored.
 */
public class QuizAdvanceListener implements Animation.AnimationListener {

  public final Quiz2Activity activity;

  public QuizAdvanceListener(Quiz2Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {

    try {
      AudioPlayer.release(activity.soundPlayer);
      activity.quizState.showingResult = false;

      // The index never passes the last quiz. With 5 quizzes it stops at 4, and the last quiz is
      // shown again.
      if ((activity.quizState.index + 1) < Quiz2Activity.getLesson(activity).getSecondQuizCount()) {
        activity.quizState.advance();
      }
      Quiz2Activity.resetQuizViewFor(activity);

      if (Quiz2Activity.getLesson(activity).areAllSecondQuizzesScored()) {
        RelativeLayout completedLayout = (RelativeLayout) activity.findViewById(R.id.rl_completed_mark);
        RelativeLayout failedLayout = (RelativeLayout) activity.findViewById(R.id.rl_failed_mark);

        String soundFile;

        if (Quiz2Activity.getLesson(activity).getScoreValue() == 0) {
          failedLayout.setVisibility(View.VISIBLE);
          soundFile = "try_again.wav";
        }
        else {
          completedLayout.setVisibility(View.VISIBLE);
          soundFile = "session_completed.mp3";
        }

        // Frees the result sound before the final sound is created.
        AudioPlayer.release(activity.soundPlayer);

        if (Quiz2Activity.getLesson(activity).getScoreValue() == 0) {
          // The failed mark hides after 2.5 s on a timer. The completed mark hides 1.5 s after its
          // sound finishes, through SoundCompletionListener.
          new Handler().postDelayed(new HideMarkRunnable(this, failedLayout), 2500);
        }

        // Any exception from here on, such as a missing asset, ends the handler silently; the mark
        // stays visible with no sound.
        AssetFileDescriptor soundFileDesc = activity.getAssets().openFd(soundFile);
        activity.soundPlayer = AudioPlayer.create(soundFileDesc.getFileDescriptor(),
          soundFileDesc.getStartOffset(), soundFileDesc.getLength(),
          (Quiz2Activity.getLesson(activity).getScoreValue() == 0) ? null : new SoundCompletionListener(this, completedLayout));
        soundFileDesc.close();
      }
    }
    catch (Exception ex) {
    }
  }
}
