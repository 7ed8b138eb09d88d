/*
 * Runs a four-item picture quiz for one session of a lesson. The user picks one of four images and
 * checks it against the current study item, then hears a feedback sound; a correct pick also plays
 * that item's audio before moving on to the next item. Lesson and session come from the launching
 * Intent and are read again each time setupViews rebuilds the screen, which happens on resume and
 * on orientation change. A StepCounter holds the index, selection and flags; click handlers and
 * audio listeners change it, and refreshViews redraws from it. Skip or complete either ends
 * session 17 with a result of session 32, or opens ListeningActivity for the next session and
 * passes its OK result back.
 */
package com.ralvivex.beginner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.playback.StepCounter;
import app.audio.lesson.AudioPlayer;
import app.audio.lesson.CacheUtils;
import app.audio.lesson.EventLogger;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Exercise;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.model.Study;
import com.ralvivex.beginner.widget.SessionValidateMainView;

import java.util.ArrayList;

public class ExerciseActivity extends ActionbarBaseActivity {

    public Lesson lesson;
    /**
     * A bit-flag value: bit 0x10 and bit 0x20 choose the title and the bookmark type, while the
     * exact value 17 marks the final session.
     */
    public int session;

    public SessionValidateMainView view;
    public TextView label, title;
    public TextView skipToNext;
    public TextView completeToNext;
    public ImageView checkButton;
    /**
     * Replaced with a fresh counter on every resume. The view listeners, the audio listeners and
     * refreshViews all read and write this one shared instance.
     */
    public StepCounter progress;

    /**
     * Holds either the current item's audio or the session-completed sound. Each path releases the
     * old player before assigning a new one.
     */
    public AudioPlayer player;
    public AudioPlayer correctOrIncorrectPlayer;
    /**
     * Created while the activity object is being built, so its posts run on that thread's looper.
     * onPause clears them so a delayed audio load cannot fire after the players are released.
     */
    public Handler handler = new Handler();

    @Override
    public String toString() {
        return "ExerciseActivity";
    }

    @Override
    public void setActionBarTitle(String title) {
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_actionbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * The bookmark type is 16 when bit 0x10 is set and 32 when only bit 0x20 is set; it falls back
     * to 16 otherwise. For example, session 17 (0x11) gives 16 and session 33 (0x21) gives 32.
     */
    private void setupToolbar() {
        setLeftButtonVisible(true);
        setRightButtonVisible(true);

        setLeftButtonIcon(R.drawable.ic_toolbar_goback_white);

        int bookmarkType = 16;
        if ((this.session & 0x10) != 0) {
            bookmarkType = 16;
        } else if ((this.session & 0x20) != 0) {
            bookmarkType = 32;
        }

        boolean checked = ExerciseActivity.this.lesson.isBookmarked(
                ExerciseActivity.this, bookmarkType);
        setRightButtonIcon(checked ? R.drawable.ic_menu_bookmark_white
                : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void onActionBarLeftButtonClicked(View v) {
        super.onActionBarLeftButtonClicked(v);
        onBackPressed();
    }

    /**
     * Recomputes the same bookmark type as setupToolbar, stores the opposite of the current
     * bookmark state, then sets the icon from the value just stored.
     */
    @Override
    public void onActionBarRightButtonClicked(View v) {

        int bookmarkType = 16;
        if ((this.session & 0x10) != 0) {
            bookmarkType = 16;
        } else if ((this.session & 0x20) != 0) {
            bookmarkType = 32;
        }

        boolean checked = !ExerciseActivity.this.lesson.isBookmarked(
                ExerciseActivity.this, bookmarkType);
        ExerciseActivity.this.lesson.setBookmark(ExerciseActivity.this,
                bookmarkType, checked);
        setRightButtonIcon(checked ? R.drawable.ic_menu_bookmark_white
                : R.drawable.ic_menu_bookmark_white_off);
    }

    /**
     * Request code 258 is the ListeningActivity started by the skip and complete buttons. Its OK
     * result is forwarded unchanged to this screen's caller, and this screen finishes so the whole
     * chain closes together. Any other result leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 258:
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both orientations rebuild the layout through setupViews. The progress counter is kept, so
     * the current item and selection survive the change, but every view reference and listener is
     * recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        EventLogger.logEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                setupViews();
                break;

        }
    }

    /**
     * The layout set here is replaced in setupViews, which onResume runs before the screen is
     * shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both players are released on pause, and a pending load of the next audio is dropped.
        // onResume then starts with a fresh StepCounter, so the exercise restarts from its first
        // item.
        AudioPlayer.release(player);
        AudioPlayer.release(correctOrIncorrectPlayer);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // create new object contains current progress info (resets to default)
        progress = new StepCounter();

        setupViews();
    }

    /**
     * Assumes the Intent carries extras with a "lesson" and a "session" entry. It reassigns every
     * view field, so handlers created by an earlier call keep working only through the shared
     * fields and the static accessors.
     */
    public final void setupViews() {
        setContentView(R.layout.activity_exercise);

        lesson = (Lesson) getIntent().getExtras().get("lesson");
        session = getIntent().getExtras().getInt("session");

        setupToolbar();

        view = (SessionValidateMainView) findViewById(R.id.rl_session_main);
        label = (TextView) findViewById(R.id.tv_step_label);
        checkButton = (ImageView) findViewById(R.id.iv_check);
        final RelativeLayout completedMark = (RelativeLayout) findViewById(R.id.rl_completed_mark);
        title = (TextView) findViewById(R.id.session_study_title);

        skipToNext = (TextView) findViewById(R.id.tv_skip_to_next_button);
        skipToNext.setEnabled(true);
        skipToNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Session 17 is the last one, so it marks section 2, resets the score and plays
                // the completion sound; the finished player then returns session 32. Any other
                // session opens ListeningActivity for session ^ 1, which flips the low bit: for
                // example, 16 ^ 1 = 17 and 33 ^ 1 = 32.
                if (getSession(ExerciseActivity.this) == 17) {
                    getLesson(ExerciseActivity.this).setSection(ExerciseActivity.this, 2);
                    getLesson(ExerciseActivity.this).resetScore(ExerciseActivity.this);
                    completedMark.setVisibility(View.VISIBLE);
                    AudioPlayer.release(player);

                    // Play once sound
                    try {
                        AssetFileDescriptor afd = getAssets().openFd("session_completed.mp3");
                        long offset = afd.getStartOffset();
                        long len = afd.getLength();
                        // If anything here throws, no result is set and the screen stays open with
                        // the completed mark showing.
                        player = AudioPlayer.create(afd.getFileDescriptor(), offset, len,
                                new AudioPlayer.PlayerListener() {
                                    @Override
                                    public void onProgress(int current, int duration) {
                                        // Do nothing
                                    }

                                    @Override
                                    public void onProgress(float percent) {
                                        // Do nothing
                                    }

                                    @Override
                                    public void onComplete() {
                                        Intent data = new Intent();
                                        data.putExtra("lesson", getLesson(ExerciseActivity.this));
                                        data.putExtra("session", 32);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                });
                        afd.close();
                    } catch (Exception e) {
                        // Ignore
                    }
                } else {
                    // The listen studies for the target session are loaded before the intent is
                    // built, so the lesson object passed along already carries them.
                    getLesson(ExerciseActivity.this).loadListenStudies(ExerciseActivity.this, getSession(ExerciseActivity.this) ^ 1);

                    Intent intent = new Intent(ExerciseActivity.this,
                            ListeningActivity.class);
                    intent.putExtra("lesson", getLesson(ExerciseActivity.this));
                    intent.putExtra("session", getSession(ExerciseActivity.this) ^ 1);
                    // Uses request code 258 so onActivityResult can recognise this result and pass
                    // it on.
                    startActivityWithAd(intent, 258);
                }

                EventLogger.logEvent(getApplication(), "Skip Pressed in Study Session - Validating " + getSession(ExerciseActivity.this),
                        getLesson(ExerciseActivity.this).getTitle());
            }
        });

        // The same two outcomes as skipToNext, but refreshViews enables this button only once
        // progress is finished and disables skip at the same moment.
        completeToNext = (TextView) findViewById(R.id.tv_complete_to_next_button);
        completeToNext.setEnabled(false);
        completeToNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (getSession(ExerciseActivity.this) == 17) {
                    getLesson(ExerciseActivity.this).setSection(ExerciseActivity.this, 2);
                    getLesson(ExerciseActivity.this).resetScore(ExerciseActivity.this);
                    completedMark.setVisibility(View.VISIBLE);
                    AudioPlayer.release(player);

                    // Play once sound
                    try {
                        AssetFileDescriptor afd = getAssets().openFd("session_completed.mp3");
                        long offset = afd.getStartOffset();
                        long len = afd.getLength();
                        player = AudioPlayer.create(afd.getFileDescriptor(), offset, len,
                                new AudioPlayer.PlayerListener() {
                                    @Override
                                    public void onProgress(int current, int duration) {
                                        // Do nothing
                                    }

                                    @Override
                                    public void onProgress(float percent) {
                                        // Do nothing
                                    }

                                    @Override
                                    public void onComplete() {
                                        Intent data = new Intent();
                                        data.putExtra("lesson", getLesson(ExerciseActivity.this));
                                        data.putExtra("session", 32);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                });
                        afd.close();
                    } catch (Exception e) {
                        // Ignore
                    }
                } else {
                    getLesson(ExerciseActivity.this).loadListenStudies(ExerciseActivity.this, getSession(ExerciseActivity.this) ^ 1);

                    Intent intent = new Intent(ExerciseActivity.this,
                            ListeningActivity.class);
                    intent.putExtra("lesson", getLesson(ExerciseActivity.this));
                    intent.putExtra("session", getSession(ExerciseActivity.this) ^ 1);
                    startActivityWithAd(intent, 258);
                }

                EventLogger.logEvent(getApplication(), "Complete Pressed in Study Session - Validating " + getSession(ExerciseActivity.this),
                        getLesson(ExerciseActivity.this).getTitle());
            }
        });

        // Picking an image stores its index and enables the check button directly. The rest of the
        // screen is not redrawn until the next refreshViews.
        view.setOnSelectedListener(new SessionValidateMainView.OnSelectedListener() {
            public void onSelected(int item) {
                progress.selected = item;
                checkButton.setEnabled(true);
            }
        });

        // If neither bit is set, the action bar title is left as it was.
        if ((this.session & 0x10) != 0) {
            setActionBarTitle("Study Session 1/2");
        } else if ((this.session & 0x20) != 0) {
            setActionBarTitle("Study Session 2/2");
        }

        // The arguments are ignored, since refreshLesson only redraws from the fields set above.
        refreshLesson(lesson, session);

        EventLogger.logScreenView(getApplication(), "Session Study Screen - Validating " + session);
    }

    /**
     * Both players are released first, so the item audio stops and only one sound plays at a time.
     * Only a wrong answer gets a listener; a correct answer moves on through the 800 ms post in
     * onClickCheck instead. Returns null if the asset cannot be opened or played, and the caller
     * stores that null.
     */
    public final AudioPlayer playFeedbackSound(Context context, boolean isCorrect) {
        AudioPlayer.release(player);
        AudioPlayer.release(correctOrIncorrectPlayer);

        String audioFileName = (isCorrect) ? "tada.wav" : "critical.wav";

        try {
            AssetFileDescriptor afd = context.getAssets().openFd(audioFileName);
            long offset = afd.getStartOffset();
            long len = afd.getLength();

            AudioPlayer created = AudioPlayer.create(afd.getFileDescriptor(), offset, len,
                    (isCorrect) ? null : new FeedbackSoundListener((isCorrect)));
            afd.close();
            return created;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the chosen picture's id with the index of the current study item, then records the
     * outcome in progress before refreshViews draws the feedback.
     */
    public void onClickCheck(View view) {
        ArrayList<Exercise> exercises = lesson.getExercises(session);
        progress.checked = true;
        // progress.selected holds the chosen image index from 0 to 3, or -1 for none. The check
        // button is enabled only when it is above -1, so get() receives a valid index here. The
        // answer is correct when the chosen exercise has the same id as the current study item.
        if (exercises.get(progress.selected).getId() == lesson.getStudy(session, progress.index).getIndex()) {
            // refreshViews passes correct to setFeedbackVisible.
            progress.correct = true;
            correctOrIncorrectPlayer = playFeedbackSound(this, true);

            // Loading next audio after a short delay
            handler.postDelayed(new Runnable() {

                public void run() {
                    if (!loadAudio()) {
                        progress.selected = -1;
                        progress.checked = false;
                        refresh(ExerciseActivity.this);
                    }
                }

            }, 800);
        } else {
            progress.correct = false;
            correctOrIncorrectPlayer = playFeedbackSound(this, false);
        }

        // Update UI
        refreshViews();

        EventLogger.logEvent(getApplication(), "Check Pressed in Study Session - Validating " + session, lesson.getTitle());
    }

    /**
     * Plays the current item's example audio. Special lessons read it from the bundled "audio/"
     * assets and other lessons read it from the cache path. Returns whether a player was created;
     * an asset failure also shows a dialog unless the activity is finishing.
     */
    public boolean loadAudio() {
        Study study = lesson.getStudy(session, progress.index);
        AudioPlayer.release(player);

        if (lesson.isSpecialLesson()) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("audio/" + study.getExample());
                long offset = afd.getStartOffset();
                long len = afd.getLength();
                player = AudioPlayer.create(afd.getFileDescriptor(), offset, len,
                        new AudioProgressListener());
                afd.close();
            } catch (Exception e) {
                player = null;
                if (!ExerciseActivity.this.isFinishing()) {
                    new AlertDialog.Builder(ExerciseActivity.this, R.style.MyDialogStyle)
                            .setMessage("Opening asset file failed - " + study.getExample())
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
            }
        } else {
            player = AudioPlayer.create(CacheUtils.getCachePath(this, study.getExample()),
                    new AudioProgressListener());
        }

        return (player != null);
    }

    /**
     * Redraws the whole screen from progress. The session must have at least four exercises,
     * because indexes 0 to 3 are read directly.
     */
    public final void refreshViews() {
        completeToNext.setEnabled(progress.finished);
        skipToNext.setEnabled(!progress.finished);
        findViewById(R.id.rl_next_container).setVisibility(View.VISIBLE);

        Study study = lesson.getStudy(session, progress.index);
        ArrayList<Exercise> exercises = lesson.getExercises(session);
        String url0 = lesson.getImageUrl(this, exercises.get(0).getImageName());
        String url1 = lesson.getImageUrl(this, exercises.get(1).getImageName());
        String url2 = lesson.getImageUrl(this, exercises.get(2).getImageName());
        String url3 = lesson.getImageUrl(this, exercises.get(3).getImageName());

        view.reset();
        view.setImages(url0, url1, url2, url3);
        // After a check, picking is disabled until a listener clears checked.
        view.setEnabled(!progress.checked);

        // A selection of -1 shows none.
        view.setSelectedIndex(progress.selected);

        if (progress.checked) {
            view.setFeedbackVisible(progress.selected, progress.correct);
        }

        // Shows the item number counting from 1, so index 0 is displayed as "1".
        label.setText(String.valueOf(progress.index + 1));
        // Check needs a real selection and no earlier check of it; for example, a selection of 2
        // that is already checked keeps the button off.
        checkButton.setEnabled((progress.selected > -1) && !progress.checked);

        title.setText(study.getTranslation());
    }

    /**
     * These static accessors let the anonymous and inner listeners read the current fields after
     * setupViews has reassigned them.
     */
    public static Lesson getLesson(ExerciseActivity act) {
        return act.lesson;
    }

    public static int getSession(ExerciseActivity act) {
        return act.session;
    }

    public static void refresh(ExerciseActivity act) {
        act.refreshViews();
    }

    public final void refreshLesson(Lesson lesson, int session) {
        refreshViews();
    }

    /**
     * Drives the progress bar on the selected image while an item's audio plays, and advances the
     * quiz when the audio ends.
     */
    public class AudioProgressListener implements AudioPlayer.PlayerListener {

        @Override
        public void onProgress(int position, int duration) {
            // Position is turned into a fraction and clamped to the range 0 to 1. For example,
            // 1500 of 3000 gives 0.5; a duration of 0 leaves the fraction at 0 and avoids dividing
            // by zero.
            float percent = 0f;

            if (duration != 0) {
                percent = (float) position / (float) duration;
                percent = Math.max(0f, Math.min(1f, percent));
            }

            // Any exception from the view is swallowed so a progress callback cannot end the
            // activity.
            try {
                view.setProgress(progress.selected, percent);
            } catch (Exception e) {
                // Ignore
            }
        }

        @Override
        public void onProgress(float percent) {
            try {
                view.setProgress(progress.selected, percent);
            } catch (Exception e) {
                // Ignore
            }
        }

        @Override
        public void onComplete() {
            // The bar is set to full before the player is released, so it finishes even if the
            // last progress callback fell short of the end.
            view.setProgress(progress.selected, 1f);

            AudioPlayer.release(player);

            // Each session has four study items, indexes 0 to 3. After the fourth finishes,
            // progress is finished and the selection cleared, which enables the complete button.
            if (progress.index < 3) {
                progress.advance();
            } else {
                progress.finished = true;
                progress.selected = -1;
                progress.checked = false;
            }

            refresh(ExerciseActivity.this);
        }
    }

    /**
     * Used for the wrong-answer sound. When it ends, the short-circuit skips loadAudio, and the
     * selection and check state are cleared so the user can choose again. If built with true, it
     * would load the next audio instead and reset only if that failed.
     */
    public class FeedbackSoundListener implements AudioPlayer.PlayerListener {

        public boolean isCorrect;

        public FeedbackSoundListener(boolean isCorrect) {
            this.isCorrect = isCorrect;
        }

        @Override
        public void onProgress(int current, int duration) {
            // Do nothing
        }

        @Override
        public void onProgress(float percent) {
            // Do nothing
        }

        @Override
        public void onComplete() {

            // Released here so a finished feedback player does not stay open until the next check
            // or pause.
            AudioPlayer.release(correctOrIncorrectPlayer);

            if (!isCorrect || !loadAudio()) {
                progress.selected = -1;
                progress.checked = false;
                refresh(ExerciseActivity.this);
            }
        }
    }

}
