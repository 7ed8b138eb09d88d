/*
 * An Android quiz screen where word options are dragged onto sentences, then checked and scored.
 * onResume calls initViews, which inflates the layout and reads the lesson from the intent
 * (finishing if it is null). It then fills the option container and builds one QuizSentenceView
 * per quiz. startWordDrag starts a drag on dragLayer with a WordDragShadow and installs a fresh
 * WordDragListener, which turns each drag point into a screen rectangle for highlightSentencesAt;
 * on drop, that method writes the word into the best-overlapping sentence's quiz. Check scores and
 * saves the answers and shows the result for three seconds, retry clears them, and next opens
 * Quiz2Activity with request code 263, whose OK result is passed back.
 */
package com.ralvivex.beginner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.lesson.AudioPlayer;
import app.audio.lesson.EventLogger;
import app.util.FontCache;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.model.Quiz;
import com.ralvivex.beginner.widget.NotoSBoldTextView;
import com.ralvivex.beginner.widget.QuizOptionContainerLayout;
import com.ralvivex.beginner.widget.QuizOptionView;
import com.ralvivex.beginner.widget.QuizSentenceView;

import java.util.ArrayList;

public class Quiz1Activity extends ActionbarBaseActivity {
    public final String tag = Quiz1Activity.class.getSimpleName();

    public Lesson lesson;
    /**
     * The lesson's shuffled quizzes, set in initViews and handed to the option container; the
     * sentences themselves are built from lesson.getQuiz(i) in lesson order.
     */
    public ArrayList<Quiz> quizzes = null;

    public QuizOptionContainerLayout optionContainer;
    public LinearLayout sentenceContainer;

    public RelativeLayout dragLayer;

    public ImageView checkButton;
    public ImageView retryButton;
    public LinearLayout checkResultLayout;
    public LinearLayout rootView;

    public FrameLayout resultFrame;
    public ImageView resultImage;
    public NotoSBoldTextView resultText;
    public NotoSBoldTextView resultPoints;
    public AudioPlayer sound;

    /**
     * Screen size read in initViews; getLayoutMode compares the two, and every width given to
     * options and sentences is halved when width exceeds height.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Rebuilt from scratch by populateSentences, in lesson order; highlightSentencesAt,
     * onClickCheck and onClickRetry all walk this list, so it must be populated before any drag or
     * button press.
     */
    public ArrayList<QuizSentenceView> sentenceViews;

    public LinearLayout nextLayout;
    public TextView nextButton;

    /**
     * Installed on dragLayer for one drag at a time; it keeps the shadow builder to size the hit
     * rectangle and the dragged view to read the answer text on drop.
     */
    @SuppressLint("NewApi")
    public class WordDragListener implements View.OnDragListener {
        public View view;
        public WordDragShadow shadowBuilder;
        public Quiz quiz;

        public WordDragListener(WordDragShadow shadowBuilder, View view, Quiz quiz) {
            this.shadowBuilder = shadowBuilder;
            this.view = view;
            this.quiz = quiz;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                // Hovering only highlights the target sentence; nothing is recorded until
                // ACTION_DROP.
                case DragEvent.ACTION_DRAG_LOCATION:// the drag point has moved
                    int pos[] = new int[2];
                    int height = shadowBuilder.getView().getHeight();
                    int width = shadowBuilder.getView().getWidth();
                    dragLayer.getLocationOnScreen(pos);

                    // The hit box has the dragged view's size, is centred horizontally on the drag
                    // point and spans from 1.5 to 0.5 heights above it, with the layer's screen
                    // offset added to get screen coordinates. For example, a point (300,500), a
                    // layer at (0,100) and a 200x60 view give left 200, right 400, top 510 and
                    // bottom 570.
                    Rect rect = new Rect((int) event.getX() + pos[0] - (width / 2), (int) event.getY() + pos[1] - (height * 3) / 2,
                            (int) event.getX() + pos[0] + width - (width / 2), (int) event.getY() + pos[1] + height - (height * 3) / 2);
                    highlightSentencesAt(rect, null);

                    break;
                case DragEvent.ACTION_DRAG_EXITED:// signal for the drag point exited
                    break;
                case DragEvent.ACTION_DROP:// drag shadow has been released
                    pos = new int[2];
                    height = shadowBuilder.getView().getHeight();
                    width = shadowBuilder.getView().getWidth();

                    dragLayer.getLocationOnScreen(pos);
                    rect = new Rect((int) event.getX() + pos[0] - (width / 2), (int) event.getY() + pos[1] - (height * 3) / 2,
                            (int) event.getX() + pos[0] + width - (width / 2), (int) event.getY() + pos[1] + height - (height * 3) / 2);
                    // Passing the dragged view makes highlightSentencesAt store its text as the
                    // answer; the check button then enables only once the lesson reports every
                    // quiz answered.
                    highlightSentencesAt(rect, view);
                    checkButton.setEnabled(lesson.areQuizzesAnswered());
                    break;
                // ACTION_DRAG_ENDED falls through to default and does nothing.
                case DragEvent.ACTION_DRAG_ENDED:// signal for the end of the drag

                default:
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this listener
            // receiving the rest of the drag's events.
            return true;
        }
    }

    /**
     * Shadow that paints the ic_answer_bg drawable with the dragged option's text centred on it.
     */
    @SuppressLint("NewApi")
    public class WordDragShadow extends View.DragShadowBuilder {

        public Drawable background;

        /**
         * Creates the drag shadow for a word
         *
         * @param v the view that will be moved around
         * @param c reference to the current context
         */
        public WordDragShadow(View v, Context c) {
            super(v);
            Resources res = c.getResources();
            background = res.getDrawable(R.drawable.ic_answer_bg);
        }

        /**
         * Draws the centered text on the shadow
         *
         * @param canvas   The canvas to draw the text
         * @param text     The String text to draw
         * @param rectLeft Horizontal center of the text
         * @param rectTop  Vertical center of the text
         * @param width    Base for the text size
         */
        public final void drawCenteredText(Canvas canvas, String text, float rectLeft, float rectTop, float width) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // onDrawShadow passes half the view height as width, so the text size is 0.45 of the
            // view height; for example, a 60 px view gives 27 px text.
            paint.setTextSize(width * 0.9f);
            paint.setTypeface(FontCache.getRegularFont(Quiz1Activity.this));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);

            // Since ascent is negative, subtracting half of descent plus ascent from the centre
            // puts the glyphs' vertical middle on rectTop, and the extra 1 lifts it one pixel.
            canvas.drawText(text, rectLeft, rectTop - 1 - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            background.draw(canvas);

            String string = "";
            int rectRightCoord = getView().getWidth();
            int rectBottomCoord = getView().getHeight();
            // For any other view type the string stays empty, so only the background is drawn.
            if (getView() instanceof QuizOptionView) {
                string = ((QuizOptionView) getView()).getText().toString();
            }

            drawCenteredText(canvas, string, rectRightCoord / 2.0f, rectBottomCoord / 2.0f, rectBottomCoord / 2.0f);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            // The framework asks for metrics before drawing, so the background gets its bounds
            // here; without them it would draw with empty bounds.
            background.setBounds(0, 0, width, height);

            shadowSize.set(width, height);
            // The touch point lies below the shadow, which has height h while the point sits at
            // 2h, so the shadow floats above the finger. For example, a 200x60 view gives the
            // point (150,120).
            shadowTouchPoint.set((int) (width * 1.5f) / 2, (height * 4) / 2);
        }
    }

    private void setupToolbar() {

        setLeftButtonVisible(true);
        setRightButtonVisible(true);

        setLeftButtonIcon(R.drawable.ic_toolbar_goback_white);
        // The icon shows the bookmark state stored under the same key that the right toolbar
        // button toggles.
        setRightButtonIcon(lesson.isBookmarked(this, 48) ? R.drawable.ic_menu_bookmark_white
                : R.drawable.ic_menu_bookmark_white_off);
    }

    /**
     * Discards the old sentence views and rebuilds them from the lesson, then sets both buttons
     * from the lesson's answer and score state so they match after a rebuild or a retry.
     */
    public final void populateSentences() {

        sentenceViews = new ArrayList<QuizSentenceView>();
        sentenceContainer.removeAllViews();

        for (int i = 0; i < lesson.getQuizCount(); i++) {
            Quiz quiz = lesson.getQuiz(i);
            QuizSentenceView quizView = new QuizSentenceView(this);
            quizView.setQuizAndWidth(getLayoutMode() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth, quiz);
            sentenceContainer.addView(quizView);
            sentenceViews.add(quizView);
        }

        checkButton.setEnabled(lesson.areQuizzesAnswered());
        nextButton.setEnabled(lesson.areAllQuizzesScored());
    }

    /**
     * Releases the current player before making a new one: 2 gives tada.wav, 1 gives tada1.wav and
     * anything else gives failure.mp3. Any exception while opening the asset yields null, which
     * the caller stores in sound.
     */
    public final AudioPlayer loadSound(Context context, int result) {

        AudioPlayer.release(sound);
        String fileName = "";

        if (result == 2) {
            fileName = "tada.wav";
        } else if (result == 1) {
            fileName = "tada1.wav";
        } else {
            fileName = "failure.mp3";
        }
        try {
            // The asset is opened as a file descriptor plus offset and length, and that descriptor
            // is closed once the player has been created from it.
            AssetFileDescriptor afd = context.getAssets().openFd(fileName);
            long startOffset = afd.getStartOffset();
            long length = afd.getLength();
            AudioPlayer created = AudioPlayer.create(afd.getFileDescriptor(), startOffset, length, null);
            afd.close();
            return created;
        } catch (Exception e) {/* Do nothing */}
        return null;
    }

    @SuppressLint("NewApi")
    public void startWordDrag(View v, int index) {
        Quiz quiz = lesson.getShuffledQuizzes().get(index);
        WordDragShadow shadowBuilder;
        // The clip data only satisfies startDrag; the listener takes the answer from the dragged
        // view, not from this clip.
        ClipData.Item item = new ClipData.Item("Word " + String.valueOf(index));
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData("Word " + String.valueOf(index), mimeTypes, item);
        shadowBuilder = new WordDragShadow(v, this);

        dragLayer.startDrag(data, shadowBuilder, null, 0);
        // Each drag installs a new listener on dragLayer, replacing the previous one, so the
        // shadow and view it holds always belong to the current drag.
        WordDragListener listener = new WordDragListener(shadowBuilder, v, quiz);
        dragLayer.setOnDragListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The layout and every field are rebuilt on each resume, so view state comes only from the
        // lesson read again from the intent.
        initViews();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Frees the result sound whenever the screen leaves the foreground.
        AudioPlayer.release(sound);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String toString() {
        return tag;
    }

    @Override
    public void setActionBarTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.tv_actionbar_title);
        if (null != tv) {
            tv.setText(title);
            tv.setTextColor(Color.WHITE);
        }
    }

    public final void initViews() {
        setContentView(R.layout.activity_quiz1);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        screenWidth = EngLearningBeginnerApp.getScreenWidth(this);
        screenHeight = EngLearningBeginnerApp.getScreenHeight(this);

        lesson = (Lesson) getIntent().getExtras().get("lesson");

        // Finishing without a lesson returns before any view or listener is bound.
        if (null == lesson) {
            finish();
            return;
        }
        quizzes = lesson.getShuffledQuizzes();

        optionContainer = (QuizOptionContainerLayout) findViewById(R.id.qocl_container);
        sentenceContainer = (LinearLayout) findViewById(R.id.ll_sentences);
        dragLayer = (RelativeLayout) findViewById(R.id.ll_dragger);
        checkButton = (ImageView) findViewById(R.id.iv_check);
        retryButton = (ImageView) findViewById(R.id.iv_retry);
        checkResultLayout = (LinearLayout) findViewById(R.id.ll_check_result);

        resultFrame = (FrameLayout) findViewById(R.id.qzrView);
        resultImage = (ImageView) findViewById(R.id.iv_quiz1_result);
        resultText = (NotoSBoldTextView) findViewById(R.id.tv_quiz1_result_text);
        resultPoints = (NotoSBoldTextView) findViewById(R.id.tv_quiz1_result_point);

        nextLayout = (LinearLayout) findViewById(R.id.ll_next);

        setupToolbar();

        nextButton = (TextView) findViewById(R.id.tv_complete_to_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lesson number 1 resets the app-wide quiz progress before moving on.
                if (lesson.getNumber() == 1) {
                    EngLearningBeginnerApp.quizProgress = 0;
                }
                // The second quiz set is loaded into the lesson before it is put into the intent,
                // so Quiz2Activity receives it; 263 is matched in onActivityResult.
                lesson.loadSecondQuizzes(Quiz1Activity.this);
                Intent quiz2Act = new Intent(Quiz1Activity.this, Quiz2Activity.class);
                quiz2Act.putExtra("lesson", lesson);
                quiz2Act.putExtra("session", 49);
                startActivityWithAd(quiz2Act, 263);
                EventLogger.logEvent(getApplication(), "Next Pressed in Quiz1", lesson.getTitle());
            }
        });
        setActionBarTitle("Quiz");
        updateOptions();
        EventLogger.logScreenView(getApplication(), "Quiz1 Screen" + lesson.toString());
    }

    /**
     * A square screen gives ORIENTATION_UNDEFINED, and callers then use the full width, as in
     * portrait.
     */
    public int getLayoutMode() {
        return (screenWidth > screenHeight) ? Configuration.ORIENTATION_LANDSCAPE :
                (screenHeight > screenWidth) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * Two passes are needed because Rect.intersect overwrites sentenceRect with the overlap. The first pass
     * only finds the largest overlap area. The second pass picks the first sentence, in list
     * order, whose overlap equals that area, so ties go to the earlier sentence and at most one
     * sentence is targeted.
     */
    public boolean highlightSentencesAt(Rect rect, View droppedView) {

        // Rect.intersect reports true only for a non-empty overlap, so a winning area is always
        // above this starting zero.
        int maxOverlapArea = 0;

        for (QuizSentenceView qv : sentenceViews) {
            Rect sentenceRect = new Rect();
            int[] location = new int[2];
            qv.getDrawingRect(sentenceRect);
            qv.getLocationOnScreen(location);
            // The drawing rect is in the view's own coordinates; offsetting it by its screen
            // location makes it comparable with the screen-space drag rectangle.
            sentenceRect.offset(location[0], location[1]);

            boolean isIntersecting = sentenceRect.intersect(rect);
            if (isIntersecting) {
                // This grey is temporary: the second pass sets every sentence except the winner
                // back to transparent.
                qv.setBackgroundColor(Color.LTGRAY);
                int area = sentenceRect.width() * sentenceRect.height();
                if (maxOverlapArea < area) {
                    maxOverlapArea = area;
                }
            } else {
                qv.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        boolean intersected = false;

        // For example, if overlaps are 0, 1200 and 1200, the second sentence wins and the third is
        // cleared.
        for (QuizSentenceView qv : sentenceViews) {
            Rect sentenceRect = new Rect();
            int[] location = new int[2];
            qv.getDrawingRect(sentenceRect);
            qv.getLocationOnScreen(location);
            sentenceRect.offset(location[0], location[1]);


            /*
             * intersect modifies sentenceRect to be the intersection if they intersect.
             * So we should check again and again.
             */
            boolean isIntersecting = sentenceRect.intersect(rect);
            if ((isIntersecting) && (maxOverlapArea == sentenceRect.width() * sentenceRect.height()) && !intersected) {

                if (null != droppedView) {
                    TextView tv = null;
                    if (droppedView instanceof QuizOptionView) {
                        tv = (QuizOptionView) droppedView;
                        qv.setBackgroundColor(Color.TRANSPARENT);
                        // The stored answer is trimmed and lower-cased, so " Apple " becomes
                        // "apple".
                        qv.getQuiz().setUserAnswer(tv.getText().toString().trim().toLowerCase());
                        // The width is reapplied after the answer changes, using the same
                        // landscape-halving rule as populateSentences.
                        qv.setWidth(getLayoutMode() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth);
                    }
                } else {
                    // While hovering, with no dropped view, the target stays grey to mark where a
                    // drop would land.
                    qv.setBackgroundColor(Color.LTGRAY);
                }
                // A drop of a view that is not a QuizOptionView records nothing but still counts
                // as a hit in the return value.
                intersected = true;
            } else {
                qv.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        return intersected;
    }

    /**
     * Shows the score out of a fixed 5 with a scale-in animation, swaps check for retry and picks
     * sound, image, text and colours by score band.
     */
    public void showResult(int numRight) {

        resultPoints.setText(numRight + "/5");

        resultFrame.setVisibility(View.VISIBLE);
        checkResultLayout.setVisibility(View.VISIBLE);
        Animation _animScaleInFade = AnimationUtils.loadAnimation(this, R.anim.scale_in_fade);
        resultFrame.startAnimation(_animScaleInFade);

        checkButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(lesson.areAllQuizzesScored());

        // show different hint for different score
        if (numRight >= 0 && numRight < 2) {
            sound = loadSound(this, 0);
            resultImage.setImageResource(R.drawable.quiz_try);
            resultText.setText("Keep trying");
            rootView.setBackgroundColor(Color.parseColor("#ff757575"));
            resultFrame.setBackgroundColor(Color.parseColor("#ff757575"));

        } else if (numRight >= 2 && numRight < 4) {
            sound = loadSound(this, 1);
            resultImage.setImageResource(R.drawable.quiz_good);
            resultText.setText("Good");
            rootView.setBackgroundColor(Color.parseColor("#ffa29000"));
            resultFrame.setBackgroundColor(Color.parseColor("#ffa29000"));
        } else if (numRight >= 4) {
            sound = loadSound(this, 2);
            resultImage.setImageResource(R.drawable.quiz_great);
            resultText.setText("Great!");
            rootView.setBackgroundColor(Color.parseColor("#ff0063a2"));
            resultFrame.setBackgroundColor(Color.parseColor("#ff0063a2"));
        } else {
            sound = loadSound(this, 0);
        }

    }

    /**
     * The frame is set to GONE right after the fade-out starts; checkResultLayout and the retry
     * button stay visible.
     */
    public void hideResult() {

        Animation _animScaleOutFade = AnimationUtils.loadAnimation(this, R.anim.scale_out_fade);
        resultFrame.startAnimation(_animScaleOutFade);
        resultFrame.setVisibility(View.GONE);

    }

    /**
     * Options are laid out before sentences, both with the same width rule.
     */
    public final void updateOptions() {
        optionContainer.setOptions(
                getLayoutMode() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth,
                quizzes);
        populateSentences();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait trigger a full rebuild, which also reads the screen size
        // again; other values are just logged.
        super.onConfigurationChanged(newConfig);
        EventLogger.logEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                initViews();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored; an OK result from the next-screen request is passed up and
        // this screen finishes, leaving the stack.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 263:
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onActionBarLeftButtonClicked(View v) {
        super.onActionBarLeftButtonClicked(v);
        onBackPressed();
    }

    @Override
    public void onActionBarRightButtonClicked(View v) {
        // Bookmark key 48 must match the one read in setupToolbar.
        boolean bookmarked = !lesson.isBookmarked(this, 48);
        lesson.setBookmark(this, 48, bookmarked);
        setRightButtonIcon(bookmarked ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);

    }

    /**
     * Each sentence updates its status before its quiz result is read, and the results are summed
     * into numRight.
     */
    public void onClickCheck(View v) {
        int numRight = 0;

        for (QuizSentenceView qv : sentenceViews) {
            qv.updateCurrentStatus();
            numRight += qv.getQuiz().getResult();
        }

        // The saved score is 40 per right answer; for example, 3 right gives 120.
        lesson.saveQuizScore(this, numRight * 40);
        showResult(numRight);
        Handler h = new Handler();
        // The Handler posts to the thread that created it, so hideResult runs on the UI thread
        // three seconds later.
        h.postDelayed(new Runnable() { // Adding delay for 3 seconds
            @Override
            public void run() {
                hideResult();

            }
        }, 3000);

        EventLogger.logEvent(getApplication(), "Check Pressed in Quiz1", lesson.getTitle());
    }

    /**
     * Clears every answer, then rebuilds the sentences so the buttons go back to disabled states
     * from the lesson; the options are left as they are.
     */
    public void onClickRetry(View v) {
        for (QuizSentenceView qv : sentenceViews) {
            qv.getQuiz().reset();
        }
        populateSentences();
        retryButton.setVisibility(View.GONE);
        checkButton.setVisibility(View.VISIBLE);
        // Restores the green background that showResult replaced with a score colour.
        rootView.setBackgroundColor(Color.parseColor("#ff00a24f"));
    }
}
