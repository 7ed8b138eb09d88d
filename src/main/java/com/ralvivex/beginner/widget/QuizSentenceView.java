/*
 * Lays out a quiz sentence as rows of token views that wrap to fit an available width, with blank
 * tokens shown as answer slots that can also accept typed input. A caller sets editability and the
 * word listener, then supplies the quiz and a width through setQuizAndWidth or setWidth. A width
 * of 0 defers the build to the next global layout pass, which uses this view's measured width
 * instead. buildLayout measures each token, starts a new row once the running width reaches the
 * limit, and replaces all children with the new rows. The blank's view is kept in currentItem so
 * that updateCurrentStatus can restyle it after the quiz checks the answer.
 */
package com.ralvivex.beginner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Quiz;

public class QuizSentenceView extends LinearLayout {

    /**
     * Handed to each blank's edit text during buildLayout and also read when an editor action
     * fires.
     */
    public QuizWordListener wordListener;
    public Quiz quiz = null;
    public Context context = null;
    /**
     * Set during buildLayout to the view of the last blank token seen, and null until a build
     * meets a blank.
     */
    public QuizItemView currentItem = null;
    /**
     * Read only inside buildLayout, so it must be set before a width is supplied for it to take
     * effect.
     */
    public boolean editable = false;
    /**
     * Available width in pixels for the rows; 0 means it is not known yet and is taken from the
     * next layout pass.
     */
    public int width = 0;


    public QuizSentenceView(Context context) {
        super(context);
        this.context = context;

        // Rows are stacked vertically below a small top padding; this setup matches the
        // two-argument constructor.
        int spacing = (int) context.getResources().getDimension(R.dimen._4dp);
        setPadding(0, spacing, 0, 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.LEFT);

    }

    public QuizSentenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        int spacing = (int) context.getResources().getDimension(R.dimen._4dp);
        setPadding(0, spacing, 0, 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.LEFT);

    }


    /**
     * Invoked with the blank's edit text when the user confirms a word through a keyboard action.
     */
    public interface QuizWordListener {
        void onWordEntered(EditText editTextView);
    };




    /**
     * Returns without changing anything when no quiz is set; otherwise it rebuilds every row from
     * scratch on each call.
     */
    public void buildLayout()
    {
        if( quiz == null)
        {
            return;
        }

        LayoutParams wrap = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutParams lparams;
        ViewGroup.LayoutParams childParams;
        // The cast binds to each dimension before it is multiplied by 4. For example, a width of
        // 1080 px with a 40 px margin and 18 px for 6dp gives 1080 - 160 - 72 = 848. If width is
        // small enough to make the limit negative, every token starts a new row.
        int maxLineWidth = width - (int)this.context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin) * 4 -
                (int)this.context.getResources().getDimension(R.dimen._6dp)* 4;
        int lineWidth = 0;


        LinearLayout wrapperLayout = new LinearLayout(this.context);
        wrapperLayout.setGravity(Gravity.LEFT);
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        wrapperLayout.setLayoutParams(wrap);


        // Each row has a fixed 23dp height, and a row is added to the wrapper only once it is full
        // or the loop ends.
        LinearLayout l = new LinearLayout(context);
        lparams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen._23dp));
        l.setLayoutParams(lparams);
        l.setGravity(Gravity.LEFT);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setPadding((int)context.getResources().getDimension(R.dimen._6dp), 0, 0, 0);



        // The icon is added only to this first row; rows created by wrapping get none.
        ImageView iconItem = new ImageView(this.context);
        iconItem.setImageResource(R.drawable.ic_quiz_item);
        childParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconItem.setLayoutParams(childParams);
        iconItem.setPadding(0, 0, (int)context.getResources().getDimension(R.dimen._6dp), 0);
        l.addView(iconItem);

        for( int i = 0; i < quiz.getTokenCount(); i++)
        {
            final QuizItemView item = new QuizItemView(this.context);
            item.setItemTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._13sp));
            item.setTextColor(Color.parseColor("#ffffffff"));

            if( quiz.isBlankAt(i) == true )
            {
                if( editable == true ) {
                    item.editText.setVisibility(VISIBLE);
                    // Prefills the field with the trimmed display answer, so any existing answer
                    // reappears after a rebuild.
                    item.editText.setText(this.quiz.getDisplayAnswer().trim());
                    item.editText.setListener(wordListener);

                    item.editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Text that is empty or whitespace-only clears the user answer to
                            // null; any other text is stored untrimmed. The label is then
                            // refreshed from getDisplayAnswer, padded with one space on each side.
                            String answer = s.toString();
                            if (answer.trim().equals("")) {
                                quiz.setUserAnswer(null);
                            } else {
                                quiz.setUserAnswer(answer);
                            }
                            item.setText(" " + quiz.getDisplayAnswer() + " ");
                        }
                    });

                    // With a key event, this fires on search, next or done, or on an Enter
                    // key-down, unless shift is held, because && binds tighter than ||. Without an
                    // event, only the three IME actions fire it. It always returns false, so
                    // default handling still runs.
                    item.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                            if (event != null) {
                                if ((action == EditorInfo.IME_ACTION_SEARCH ||
                                        action == EditorInfo.IME_ACTION_NEXT ||
                                        action == EditorInfo.IME_ACTION_DONE ||
                                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                                        !event.isShiftPressed()) {
                                    if (wordListener != null) {
                                        wordListener.onWordEntered(item.editText);
                                    }
                                    return false;
                                }

                            } else if (action == EditorInfo.IME_ACTION_SEARCH ||
                                    action == EditorInfo.IME_ACTION_NEXT ||
                                    action == EditorInfo.IME_ACTION_DONE) {
                                if (wordListener != null) {
                                    wordListener.onWordEntered(item.editText);
                                }
                            }
                            return false;
                        }
                    });
                }

                // Maps result 0 to status 3, 1 to status 2 and anything else to status 1.
                // updateCurrentStatus uses the same mapping, so the two must change together.
                if( quiz.getResult() == 0 )
                {
                    item.setStatus(3);
                }
                else if( quiz.getResult() == 1 )
                {
                    item.setStatus(2);
                }
                else {
                    item.setStatus(1);
                }
                item.setText( " " + quiz.getDisplayAnswer()  + " ");

                // If the quiz has several blanks, only the last one stays reachable through
                // currentItem.
                currentItem = item;
            }
            else
            {
                item.setStatus(0);
                item.setText(quiz.getToken(i).toString());
            }




            childParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(childParams);


            // An unspecified measure gives the token's natural width before it is attached, and
            // that width drives the wrapping.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // This local shadows the width field for the rest of the loop body.
            int width = item.getMeasuredWidth();

            lineWidth += width;

            // A space view is built for every token, but it gets text and its width counted only
            // when the condition below holds. Otherwise it is added empty and never measured, so
            // its measured width stays 0.
            final QuizItemView itemSpace = new QuizItemView(this.context);
            itemSpace.setStatus(0);
            itemSpace.setItemTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._13sp));

            // a visible space only goes between two tokens that both allow one
            if( i != quiz.getTokenCount() - 1 && quiz.getToken(i).isAfterBlank() == true  && quiz.getToken(i + 1).isBeforeBlank() == true ){
                itemSpace.setText(" ");
                itemSpace.setTextColor(Color.parseColor("#ffffffff"));
                childParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemSpace.setLayoutParams(childParams);

                itemSpace.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                int spaceWidth = itemSpace.getMeasuredWidth();
                lineWidth += spaceWidth;
            }

            // Tags each token view with its index in the quiz.
            item.setTag(i);


            // The check runs after this token's width is added, so the token that reaches the
            // limit moves to a fresh row. For example, with a limit of 848, a running width of 800
            // and a 60 px token, the total is 860, so the token moves down and lineWidth restarts
            // at 60. If the first token already reaches the limit, the first row holds only the
            // icon.
            if (lineWidth >= maxLineWidth) {
                wrapperLayout.addView(l);

                l = new LinearLayout(context);
                lparams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen._23dp));
                l.setPadding((int)context.getResources().getDimension(R.dimen._6dp), 0, 0, 0);
                lparams.setMargins(0, 0, 0, 0);
                l.setLayoutParams(lparams);
                l.setOrientation(LinearLayout.HORIZONTAL);
                l.setGravity(Gravity.LEFT);

                // A MATCH_PARENT height lets each token fill the fixed 23dp row.
                l.addView(item, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                lineWidth = item.getMeasuredWidth() ;

                if( i != quiz.getTokenCount() - 1 ){
                    l.addView(itemSpace, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    lineWidth += itemSpace.getMeasuredWidth();
                }

            }else{
                l.addView(item, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                if(i != quiz.getTokenCount() - 1 ){
                    l.addView(itemSpace, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                }

            }

        }
        // The last row is never full inside the loop, so it is added here.
        wrapperLayout.addView(l);

        // Clearing first makes repeated builds replace the sentence instead of stacking copies of
        // it.
        this.removeAllViews();
        this.addView(wrapperLayout);

    }

    public void setWidth( int width ){
        this.width = width;
        if( width == 0 ){
            // The listener removes itself on its first call, so a deferred build happens only once
            // per call with width 0.
            getViewTreeObserver().addOnGlobalLayoutListener(

                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            QuizSentenceView.this.width = getMeasuredWidth();

                            buildLayout();
                        }
                    });
        }else {
            buildLayout();
        }
    }

    public void setQuizAndWidth( int width, Quiz quiz ){
        // A null quiz is ignored entirely, and the previous quiz and width are kept.
        if( quiz == null ) return;

        this.quiz = quiz;
        this.width = width;

        if( width == 0 ){
            getViewTreeObserver().addOnGlobalLayoutListener(

                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            QuizSentenceView.this.width = getMeasuredWidth();

                            buildLayout();
                        }
                    });
        }else {
            buildLayout();
        }

    }

    /**
     * Requires a quiz and a built blank; currentItem is null until buildLayout has placed a blank
     * token.
     */
    public void updateCurrentStatus(){

        quiz.checkAnswer();

        if( quiz.getResult() == 0 )
        {
            currentItem.setStatus(3);
        }
        else if( quiz.getResult() == 1 )
        {
            currentItem.setStatus(2);
        }
        else {
            currentItem.setStatus(1);
        }
    }


    public Quiz getQuiz() {
        return quiz;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect only at the next buildLayout.
     */
    public void setEditable(boolean bEditable)
    {
        editable = bEditable;
    }

    /**
     * Blanks that are already built keep the listener they were given through setListener. Their
     * editor-action callbacks, however, read this field each time they fire.
     */
    public void setQuizWordEnteredListener(QuizWordListener wordListener)
    {
        this.wordListener = wordListener;
    }

}
