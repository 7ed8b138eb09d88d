package com.ralvivex.beginner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class QuizEditText extends EditText {

	public QuizSentenceView.QuizWordListener listener;
	
	public QuizEditText(Context context) {
		super(context);
	}
	
	public QuizEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// True for every key-down and for Back in both directions. The event is dispatched here
		// before the IME sees it, and then the listener is told a word was entered. An event the
		// field has handled here is consumed, so it does not reach the field a second time.
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handled = dispatchKeyEvent(event);
			if (listener != null) {
				listener.onWordEntered(this);
			}
		}
		
		return handled || super.onKeyPreIme(keyCode, event);
	}
	
	public void setListener(QuizSentenceView.QuizWordListener listener) {
		this.listener = listener;
	}
}
