/*
 * Runs the start screen for one lesson: it reads the lesson and a final-check flag from the
 * intent, shows a background image, a main view with a play control and a Next button, and plays
 * the lesson audio. Every resume and every landscape or portrait change calls initViews, which
 * rebuilds the layout and toolbar, wires the Next button and calls showLesson. showLesson
 * downloads the current lesson or prefetches the next one through the application object and
 * registers the download listener. The static fields downloadingLessonNumber and nextUnlocked
 * record which lesson number is in flight, and the audio player is released before each new
 * playback and whenever the screen is left.
 */
package com.ralvivex.beginner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import app.audio.lesson.AudioPlayer;
import app.audio.lesson.CacheUtils;
import app.audio.lesson.EventLogger;
import app.util.ConnectivityUtils;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.widget.LessonStartMainView;
import com.ralvivex.beginner.widget.ProgressIndicator;

public class LessonStartActivity extends ActionbarBaseActivity {
    public Lesson lesson;
    public boolean isFinal = false;

    public TextView nextButton;
    public LessonStartMainView mainView;
    public ImageView backgroundImage;
    public LinearLayout downloadLayout;
    public ProgressIndicator progressIndicator;

    public AudioPlayer mediaPlayer;

    /**
     * Turns audio player callbacks into progress on the main view; each call runs on whichever
     * mediaPlayer is current when it fires.
     */
    public class AudioProgressListener implements AudioPlayer.PlayerListener {
        @Override
        public void onProgress(float position) {
            try {
                // Skips view updates once the activity is finishing; any exception from the views
                // is swallowed so a late callback cannot crash playback.
                if (isFinishing()) {
                    return;
                }
                mainView.showProgress();
                mainView.setProgress(position);
            } catch (Exception ex) {
                // Ignore
            }
        }

        @Override
        public void onProgress(int progress, int base) {
            // Converts a raw count to a 0 to 1 fraction: progress 30 of base 120 gives 0.25, 150
            // of 100 is clamped to 1.0, and a base of 0 leaves 0 instead of dividing.
            float fraction = 0.0f;
            if (base != 0) {
                fraction = (float) progress / base;
                fraction = Math.max(fraction, 0.0f);
                fraction = Math.min(fraction, 1.0f);
            }
            try {
                if (isFinishing()) {
                    return;
                }
                mainView.showProgress();
                mainView.setProgress(fraction);
            } catch (Exception ex) {
                // Ignore
            }
        }

        @Override
        public void onComplete() {
            // At the end of playback the progress display is hidden and the player that produced
            // it is released.
            mainView.hideProgress();
            AudioPlayer.release(mediaPlayer);
        }
    }

    /**
     * Static, so the in-flight lesson number survives when the activity is rebuilt or recreated;
     * -1 is stored when nothing is being tracked.
     */
    public static int downloadingLessonNumber;
    public static boolean nextUnlocked = false;

    public static EngLearningBeginnerApp app;
    public EngLearningBeginnerApp.DownloadListener downloadListener;

    private void setupToolbar() {
        setLeftButtonVisible(true);
        setLeftButtonIcon(R.drawable.ic_toolbar_goback_white);
        setRightButtonVisible(true);
        // Final checks and regular lessons keep separate bookmark types, so the same lesson can be
        // bookmarked in one mode and not the other.
        int bookmarkType = isFinal ? 64 : 80;
        boolean bookmarked = lesson.isBookmarked(this, bookmarkType);
        setRightButtonIcon(bookmarked ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    public final void showLesson(Lesson currentLesson) {
        loadBackground(currentLesson.getImageUrl(this, currentLesson.getImageName()));
        final TextView mainText = findViewById(R.id.tv_main_text);
        mainView = findViewById(R.id.rl_lesson_main);
        mainText.setText(currentLesson.formatMainText());
        mainView.setImage(currentLesson.getImageUrl(this, currentLesson.getImageName()));
        // The main view shows only for the first three visits (counts 0, 1 and 2), and Next needs
        // at least one earlier visit; pressing play enables Next at once.
        mainView.setVisible(currentLesson.getVisits() < 3);
        nextButton.setEnabled(currentLesson.getVisits() > 0);

        mainView.setOnPlayClickListener(new LessonStartMainView.OnPlayClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.setEnabled(true);
                playAudio();
            }
        });

        if (isFinal) {
            mainText.setVisibility(View.VISIBLE);
        } else {
            mainText.setVisibility(View.GONE);
        }

        // Download this lesson if needed, otherwise prefetch the next one
        if (app.isDownloading() && downloadingLessonNumber == currentLesson.getNumber()) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            if (!app.isLessonPrepared(currentLesson.getNumber())) {
                // Without a network the lesson cannot be fetched, so the dialog's OK button and
                // its dismissal both leave the screen, and the early return skips the listener
                // registration below.
                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this, R.style.MyDialogStyle)
                                .setTitle("Error")
                                .setMessage("Please check your Internet connection.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LessonStartActivity.this.onBackPressed();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        LessonStartActivity.this.onBackPressed();
                                    }
                                })
                                .show();
                    }
                    return;
                }
                app.startDownload(currentLesson.getNumber());
                downloadLayout.setVisibility(View.VISIBLE);
                // For example, an unprepared lesson 5 starts downloading and
                // downloadingLessonNumber becomes 5, so a rebuilt screen shows the panel instead
                // of starting a second download.
                downloadingLessonNumber = currentLesson.getNumber();
            } else {
                // If lesson 5 is ready and lesson 6 is already in flight, the panel stays hidden;
                // otherwise lesson 6 is started once, only if it is not yet prepared.
                if (app.isDownloading() && downloadingLessonNumber == currentLesson.getNumber() + 1) {
                    downloadLayout.setVisibility(View.GONE);
                } else {
                    if (!app.isLessonPrepared(currentLesson.getNumber() + 1)) {
                        app.startDownload(currentLesson.getNumber() + 1);
                        downloadLayout.setVisibility(View.GONE);
                        downloadingLessonNumber = currentLesson.getNumber() + 1;
                    }
                }
            }
        }
        app.setDownloadListener(downloadListener);
    }

    @Override
    public void setActionBarTitle(String title) {
        TextView titleView;
        titleView = findViewById(R.id.tv_actionbar_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
        }
    }

    public void loadBackground(String uri) {
        // A null or empty URI skips loading, so the image view keeps whatever it already shows.
        if (uri != null && !uri.isEmpty()) {
            Picasso.with(this).load(uri).into(backgroundImage);
        }
    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        super.onActionBarLeftButtonClicked(view);
        onBackPressed();
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        int bookmarkType = isFinal ? 64 : 80;
        // Toggles the stored bookmark for the current type and updates the icon to the new state.
        boolean bookmarked = !lesson.isBookmarked(this, bookmarkType);
        lesson.setBookmark(this, bookmarkType, bookmarked);
        setRightButtonIcon(bookmarked ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public String toString() {
        return "LessonStartActivity";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The whole layout is rebuilt on each resume, so the views, listeners and download state
        // are set up again on every return to this screen.
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.release(mediaPlayer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; cancelled child screens leave this one open.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // 261 is the request code used by the Next button; on success the result data is
            // passed back and this screen closes with it.
            case 261:
                AudioPlayer.release(mediaPlayer);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Audio is stopped before the screen is left so it does not keep playing afterwards.
        AudioPlayer.release(mediaPlayer);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EventLogger.logEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
        // Only landscape and portrait trigger a rebuild, which loads the layout again for the new
        // orientation; any other value is logged and ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                initViews();
                break;
            default:
                break;
        }

    }

    public final void initViews() {
        setContentView(R.layout.activity_lesson_start);
        backgroundImage = findViewById(R.id.img_background);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        downloadLayout = findViewById(R.id.ll_download);
        progressIndicator = findViewById(R.id.pi_download_status);

        // Both extras must be present: casting a missing "final" value to a primitive boolean
        // throws.
        lesson = (Lesson) getIntent().getExtras().get("lesson");
        isFinal = (boolean) getIntent().getExtras().get("final");

        setupToolbar();

        nextButton = findViewById(R.id.tv_next_button);
        nextButton.setEnabled(lesson.getVisits() > 0);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.release(mediaPlayer);
                Intent intent = new Intent(LessonStartActivity.this, CheckUnderstoodActivity.class);
                intent.putExtra("lesson", lesson);
                intent.putExtra("final", isFinal);
                // Starts the check screen for the same lesson and mode; its result comes back
                // through onActivityResult with code 261.
                startActivityWithAd(intent, 261);
                EventLogger.logEvent(getApplication(), "Next Pressed", lesson.getTitle());
            }
        });

        setActionBarTitle(isFinal ? "Final Check" : lesson.getTitle());
        // The static app reference is set before showLesson, which uses it for every download
        // check.
        app = (EngLearningBeginnerApp) getApplication();
        showLesson(lesson);

        // This listener is created after showLesson has run, so the registration at the end of
        // initViews is the one that attaches it.
        downloadListener = new EngLearningBeginnerApp.DownloadListener() {
            @Override
            public void onLessonReady(int lessonId) {
                // When this lesson arrives, its images are refreshed, the panel is hidden, and the
                // next lesson is prefetched if it is missing: lesson 5 ready with 6 absent starts
                // 6 and sets nextUnlocked.
                if (lessonId == LessonStartActivity.this.lesson.getNumber()) {
                    mainView.setImage(lesson.getImageUrl(LessonStartActivity.this, lesson.getImageName()));
                    loadBackground(lesson.getImageUrl(LessonStartActivity.this, lesson.getImageName()));
                    downloadLayout.setVisibility(View.GONE);
                    app.markLessonPrepared(lessonId);

                    if (!app.isLessonPrepared(lessonId + 1)) {
                        app.startDownload(LessonStartActivity.this.lesson.getNumber() + 1);
                        downloadingLessonNumber = LessonStartActivity.this.lesson.getNumber() + 1;
                        nextUnlocked = true;
                    } else {
                        nextUnlocked = false;
                        downloadingLessonNumber = -1;
                    }
                } else if (lessonId == LessonStartActivity.this.lesson.getNumber() + 1) {
                    nextUnlocked = false;
                    downloadingLessonNumber = -1;
                    app.markLessonPrepared(lessonId);
                } else {
                    downloadingLessonNumber = -1;
                }
            }

            @Override
            public void onProgress(int total, int current) {
                // This is float division, so a total of 0 yields infinity or NaN rather than
                // throwing. For example, current 3 of total 12 gives 0.25.
                progressIndicator.setProgress((float) current / total);
            }

            @Override
            public void onLessonFailed(String error, int lessonId) {
                // A failure hides the panel for any lesson, but the leave-screen dialog appears
                // only when the failed lesson is the one on screen; view errors are swallowed.
                try {
                    downloadLayout.setVisibility(View.GONE);
                    nextUnlocked = false;
                    if (lessonId == lesson.getNumber() && !isFinishing()) {
                        new AlertDialog.Builder(LessonStartActivity.this, R.style.MyDialogStyle)
                                .setTitle("Error")
                                .setMessage("Please check your Internet connection.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LessonStartActivity.this.onBackPressed();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        LessonStartActivity.this.onBackPressed();
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        };
        app.setDownloadListener(downloadListener);

        EventLogger.logScreenView(getApplication(), "Lesson Start Screen");
    }

    public void playAudio() {
        // Any earlier player is released first, so each press restarts playback instead of
        // overlapping it.
        AudioPlayer.release(mediaPlayer);
        // Special lessons play bundled assets under "audio/", and the others play the file at
        // their cache path.
        if (lesson.isSpecialLesson()) {
            try {
                // openFd gives the asset's byte range inside the package file, and the offset and
                // length tell the player where the clip starts and how long it is.
                AssetFileDescriptor descriptor = getAssets().openFd("audio/" + lesson.getMainAudio());
                long offset = descriptor.getStartOffset();
                long length = descriptor.getLength();
                mediaPlayer = AudioPlayer.create(
                        descriptor.getFileDescriptor(),
                        offset, length,
                        new AudioProgressListener()
                );
                descriptor.close();
                // A visit is counted only when a player was created, and the visibility check is
                // run again, so the third successful play hides the main view.
                if (mediaPlayer != null) {
                    lesson.incrementVisits();
                    mainView.setVisible(lesson.getVisits() < 3);
                }
            } catch (Exception e) {
                // On failure the player reference is cleared and, unless the screen is closing, a
                // message names the asset; its OK button only closes the dialog.
                mediaPlayer = null;
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(LessonStartActivity.this, R.style.MyDialogStyle)
                        .setMessage("Opening asset file failed - " + lesson.getMainAudio())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } else {
            mediaPlayer = AudioPlayer.create(
                    CacheUtils.getCachePath(LessonStartActivity.this, lesson.getMainAudio()),
                    new AudioProgressListener()
            );
            if (mediaPlayer != null) {
                lesson.incrementVisits();
                mainView.setVisible(lesson.getVisits() < 3);
            }
        }
    }
}
