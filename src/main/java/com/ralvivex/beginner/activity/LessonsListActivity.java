/*
 * Shows the lessons of one level as a list whose rows expand into a study panel with two listening
 * sessions, a quiz and a final check, and starts the activity for whichever step is tapped. Every
 * onResume calls loadLessons, which reads the level and title from the launching intent, loads the
 * lessons from the database, builds a new LessonAdapter and schedules a scroll to the current
 * lesson. Child activities report back through onActivityResult, which may start the next step
 * straight away and records selectedLesson and activeSession. The adapter's getView reads those
 * two fields to highlight the step just reached, once, and then clears selectedLesson. The step
 * and completion state of each row come from its Lesson on every bind.
 */
package com.ralvivex.beginner.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.lesson.DatabaseHelper;
import app.audio.lesson.EventLogger;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;
import com.ralvivex.beginner.widget.LessonNormalPane;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the launching intent to carry a "title" string and a "level" int, both read in
 * loadLessons on every resume.
 */
public class LessonsListActivity extends ActionbarBaseActivity {

	public ListView listView;
	
	/**
	 * Replaced on every loadLessons call. The adapter wraps this same list object, so
	 * notifyDataSetChanged on the adapter shows changes made to it.
	 */
	public LessonAdapter adapter;
	public ArrayList<Lesson> lessons;

	/**
	 * Number of the lesson whose expanded row should highlight activeSession on its next bind, or
	 * -1 for none. getView sets it back to -1 after showing the highlight.
	 */
	public int selectedLesson = -1;
	/**
	 * Step to highlight, using the same values passed as the "session" extra: 16 and 32 for the
	 * two listening sessions, 48 for the quiz and 64 for the final check.
	 */
	public int activeSession = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list itself is built in onResume through loadLessons, not here. The layout must
		// contain lv_lessons.
		setContentView(R.layout.activity_lessons_list);

	}

	@Override
	public String toString() {
		return  "LessonsListActivity";
	}
	
	/**
	 * Setup the actionbar
	 */
	private void setupToolbar() {
		// Called from loadLessons, so the toolbar buttons are set again on every resume.
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		
		setLeftButtonIcon(R.drawable.ic_toolbar_goback);
		setRightButtonIcon(R.drawable.ic_hamburger);
	}
	
	/**
	 * Toolbar goback button is clicked
	 */
	@Override
	public void onActionBarLeftButtonClicked(View view) {
		super.onActionBarLeftButtonClicked(view);
		// Closes this screen through the normal back handling.
		onBackPressed();
	}
	
	/**
	 * Toolbar menu button is clicked
	 */
	@Override
	public void onActionBarRightButtonClicked(View view) {
		// Started without a request code, so onActivityResult never receives a result from the
		// menu.
		Intent i = new Intent(LessonsListActivity.this, MenuActivity.class);
		startActivity(i);
	}
	
	/**
	 * Load lessons from the database
	 */
	public final void loadLessons() {
		
		setupToolbar();
		
		// The level selects which lessons Lesson.loadLessons returns, and the title becomes the
		// action bar title.
		String title = getIntent().getExtras().getString("title");
		int level = getIntent().getExtras().getInt("level");
		
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		// A fresh load on each resume, so status saved by child activities appears when the user
		// comes back.
		lessons = Lesson.loadLessons(this, db, level);
		
		listView = (ListView) findViewById(R.id.lv_lessons);
		
		setActionBarTitle(title);
		
		// Setup the list view
		adapter = new LessonAdapter(this, lessons);
		// A new adapter replaces the previous one on each resume, which rebinds every visible row.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// scroll to the current lesson after a short delay
		Handler handler = new Handler();
		// Runs 800 ms later on the Handler of the thread that called loadLessons. Only the first
		// lesson whose isCurrentLesson is true is used, and if none is, nothing scrolls.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				for (int i=0; i<lessons.size(); i++) {
					if (lessons.get(i).isCurrentLesson(LessonsListActivity.this)) {
						// the list has a header row at position 0
						listView.smoothScrollToPosition(i+1);
						break;
					}
				}
				
			}
		}, 800);
		
		
		// Log an analytics event
		EventLogger.logScreenView(getApplication(), "Lesson's List Screen");
	}
	
	/********************************Activity Result Callback Functions - start******************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the user returns from a child activity, Android calls this before onResume. The
		// adapter refreshed here is therefore replaced right after by loadLessons, but
		// selectedLesson and activeSession are activity fields and carry over to the new adapter.
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled child changes nothing here, and the list is still reloaded by onResume.
		if (resultCode != RESULT_OK)
			return;
		
		// 257: lesson start / final check
		if (requestCode == 257) {
			// Request 257 is sent only by the start-lesson and final-check listeners, which both
			// open LessonStartActivity. Its result holds the lesson and a session value that
			// decides what to launch next.
			Bundle extra = data.getExtras();
			Lesson lesson = (Lesson) extra.get("lesson");
			// The cast unboxes an Integer, so the "session" extra has to be present.
			int session = (int)extra.get("session");
			
			// Session 48 goes straight into the quiz with the same setup as the quiz button: load
			// the quizzes, then start Quiz1Activity with session 48.
			if (session == 48) {
				selectedLesson = lesson.getNumber();
				activeSession = 48;
				
				// update the list view
				if (adapter != null)
					adapter.notifyDataSetChanged();
				
				// Initialize the quizzes
				lesson.loadQuizzes(this);
				
				// Launch the Quiz1 Activity
				Intent i = new Intent(this, Quiz1Activity.class);
				i.putExtra("lesson", lesson);
				i.putExtra("session", 48);
				
				// Reset the quiz progress for the first lesson
				if (lesson.getNumber()==1)
					EngLearningBeginnerApp.quizProgress = 0;
				
				// Request code 262 sends the quiz result to the quiz branch below.
				startActivityWithAd(i,
						262);				
			}
			else if (session == 64){	// Final Check
				// Integer division groups lesson numbers by tens.
				int number = lesson.getNumber();
				int level = lesson.getLevel();
								
				// Finish with the level when the lesson lies past the current level
				lesson.collapse(this);
				// Example: lesson 10 at level 1 gives 10/10+1 = 2 > 1, so the screen returns
				// RESULT_OK with the level and closes. Lesson 9 gives 0+1 = 1, which is not
				// greater, so the list stays open. collapse has already run in both cases.
				if (number / 10 + 1 > level) {
					// The caller gets back the level of the lesson just checked.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("level", level);
					setResult(RESULT_OK, resultIntent);
					finish();
				}				
				
			}
			else {
				// Any session other than 48 or 64 starts listening with that session value.
				// activeSession is set to 16 here for every such session.
				selectedLesson = lesson.getNumber();
				activeSession = 16;
				
				// update the list view
				if (adapter != null)
					adapter.notifyDataSetChanged();
				
				// Load listenstudy
				lesson.loadListenStudies(this, session);

				// Launch the ListenActivity
				Intent i = new Intent(this, ListeningActivity.class);
				i.putExtra("lesson", lesson);
				i.putExtra("session", session);
				
				// Request code 258 sends the listening result to the branch below.
				startActivityWithAd(i,
						258);				
			}			
			
		}
		// 258: listening
		else if (requestCode == 258) {
			// The listening activity returns the lesson and the session that was just studied.
			Bundle extra = data.getExtras();
			Lesson lesson = (Lesson) extra.get("lesson");
			int session = (int)extra.get("session");
			
			selectedLesson = lesson.getNumber();
			// Unlike the start branch, the returned session is stored as it is, so 32 highlights
			// the second listening step.
			activeSession = session;

			// Both branches only refresh the list.
			if (session == 48) {
				
				// update the list view
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else {
				
				// update the list view
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		// 262: quiz
		else if (requestCode == 262) {
			// The quiz activity returns the lesson and a "passed" flag. The cast unboxes a
			// Boolean, so the flag has to be present.
			Bundle extra = data.getExtras();
			Lesson lesson = (Lesson) extra.get("lesson");
			
			boolean passed = (boolean) extra.get("passed");
			
			// A failed quiz leaves selectedLesson and activeSession unchanged.
			if (passed == false)
				return;
			
			selectedLesson = lesson.getNumber();
			// After a passed quiz, the lesson's row highlights the final check step on its next
			// bind.
			activeSession = 64;

			// update the list view
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on the first start after onCreate and again on every return from a child activity.
		// This reloads the lessons and resets the toolbar and the adapter each time.
		loadLessons();
	}

	@Override
	public void onStart() {
		super.onStart();		
	}
	
	/**
	 * Row 0 is an empty header, and rows 1 to n show lessons 0 to n-1. The ArrayAdapter super
	 * constructor gets no items, so getCount and getItem are overridden to read the lessons list
	 * directly.
	 */
	public class LessonAdapter extends ArrayAdapter<Lesson> {
		
		/**
		 * The same list object the activity loaded.
		 */
		public List<Lesson> lessons;
		
		public LessonAdapter(Context context, List<Lesson> lessons) {
			super(context, R.layout.lessons_list_item);
			
			this.lessons = lessons;
			
			
		}
		
		@Override
		public int getCount() {
			// One extra row for the header: 5 lessons give 6 rows.
			return lessons.size()+1;
		}

		@Override
		public Lesson getItem(int position) {
			// The header row has no lesson. getView returns before it calls getItem for position
			// 0, and the click listeners are only set on lesson rows.
			if (position == 0)
				return null;
			// Shifted by the header: position 3 maps to lessons index 2.
			return lessons.get(position-1);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView != null) {
				// A recycled row already has its ViewHolder in its tag, so the view lookups below
				// run once per inflated row.
				holder = (ViewHolder) convertView.getTag();
			}
			else {				
				holder = new ViewHolder();
				// Passing parent with attachToRoot false keeps the item's layout parameters while
				// letting the ListView attach the row itself.
				convertView = LayoutInflater.from(LessonsListActivity.this).inflate(R.layout.lessons_list_item, parent, false);
				
				holder.lessonPane = (LessonNormalPane) convertView.findViewById(R.id.ll_normal_pane);
				holder.studyingPane = (LinearLayout) convertView.findViewById(R.id.ll_studying_pane);
				holder.studyingPaneContractor = (LinearLayout) convertView.findViewById(R.id.ll_studying_pane_contractor);				

				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title1);
				holder.startLessonText = (TextView) convertView.findViewById(R.id.tv_start_lesson);
				
				holder.studySession1Icon = (ImageView) convertView.findViewById(R.id.iv_study_session1);
				holder.studySession2Icon = (ImageView) convertView.findViewById(R.id.iv_study_session2);
				holder.quizIcon = (ImageView) convertView.findViewById(R.id.iv_quiz);
				holder.finalCheckIcon = (ImageView) convertView.findViewById(R.id.iv_final_check);

				holder.studySession10Icon = (ImageView) convertView.findViewById(R.id.iv_study_session10);
				holder.studySession20Icon = (ImageView) convertView.findViewById(R.id.iv_study_session20);
				holder.quiz0Icon = (ImageView) convertView.findViewById(R.id.iv_quiz0);
				holder.finalCheck0Icon = (ImageView) convertView.findViewById(R.id.iv_final_check0);
				
				holder.studySession1View = (RelativeLayout)convertView.findViewById(R.id.studysession1_view); 
				holder.studySession2View = (RelativeLayout)convertView.findViewById(R.id.studysession2_view); 
				holder.quizView = (RelativeLayout)convertView.findViewById(R.id.quiz_view); 
				holder.finalView = (RelativeLayout)convertView.findViewById(R.id.final_view); 							
				
				holder.studySession1Check = (ImageView)convertView.findViewById(R.id.iv_study_session1_check);
				holder.studySession2Check = (ImageView)convertView.findViewById(R.id.iv_study_session2_check);
				holder.quizCheck = (ImageView)convertView.findViewById(R.id.iv_quiz_check);
				holder.finalCheckmark = (ImageView)convertView.findViewById(R.id.iv_final_checkmark);
				
				holder.studySession1Layout = (LinearLayout)convertView.findViewById(R.id.ll_studysession1);		
				holder.studySession2Layout = (LinearLayout)convertView.findViewById(R.id.ll_studysession2);		
				holder.quizLayout = (LinearLayout)convertView.findViewById(R.id.ll_quiz);		
				holder.finalLayout = (LinearLayout)convertView.findViewById(R.id.ll_final);		
				
				holder.star10 = (ImageView)convertView.findViewById(R.id.iv_star10);
				holder.star20 = (ImageView)convertView.findViewById(R.id.iv_star20);
				holder.star30 = (ImageView)convertView.findViewById(R.id.iv_star30);
				
				holder.itemExpand = convertView.findViewById(R.id.item_expand);
				
				// Stored in the tag so the next bind of this view can skip every findViewById.
				convertView.setTag(holder);
			}
			
			// Header View
			if (position == 0){
				// Both panes are hidden, which leaves the header as an empty row. It returns
				// before any lesson binding, so the null from getItem(0) is never used.
				holder.lessonPane.setVisibility(View.GONE);
				holder.studyingPane.setVisibility(View.GONE);
				
				return convertView;				
			}
			
			// Recycled rows may still show stars and section highlights from another lesson, so
			// all of them are hidden before binding.
			holder.star10.setVisibility(View.GONE);
			holder.star20.setVisibility(View.GONE);
			holder.star30.setVisibility(View.GONE);
			holder.studySession10Icon.setVisibility(View.GONE);
			holder.studySession20Icon.setVisibility(View.GONE);
			holder.quiz0Icon.setVisibility(View.GONE);
			holder.finalCheck0Icon.setVisibility(View.GONE);
			
			//----------------------------------------
			final Lesson lesson = getItem(position);
						
			// load the lesson status
			lesson.loadSection(LessonsListActivity.this);
			// Both run before the expanded check and before bindLessonRow, which reads getSection
			// and the scores of the same lesson.
			lesson.initScore(LessonsListActivity.this);
			// enable the normal pane
			holder.lessonPane.setEnabled(true);
			
			// Expanded or Collapsed?
			if (lesson.loadExpanded(LessonsListActivity.this) == true) {
				// An expanded row shows the study pane in place of the normal pane.
				holder.studyingPane.setVisibility(View.VISIBLE);
				holder.lessonPane.setVisibility(View.GONE);
				
				// This highlight is shown once. Example: after a passed quiz for lesson 7,
				// selectedLesson is 7 and activeSession is 64, so lesson 7's row shows
				// finalCheck0Icon and selectedLesson goes back to -1. If that row is collapsed,
				// selectedLesson stays set until the row is bound expanded.
				if (lesson.getNumber() == selectedLesson) {
					selectedLesson = -1;
					if (activeSession == 16)
						showView(holder.studySession10Icon);
					else if (activeSession == 32)
						showView(holder.studySession20Icon);
					else if (activeSession == 48)
						showView(holder.quiz0Icon);
					else if (activeSession == 64)
						showView(holder.finalCheck0Icon);					
				}
				
			}
			else {
				holder.studyingPane.setVisibility(View.GONE);
				holder.lessonPane.setVisibility(View.VISIBLE);
			}
			
			lesson.isCurrentLesson(LessonsListActivity.this);
			
			holder.lessonPane.setTitle(lesson.getTitle());
			holder.lessonPane.bind(LessonsListActivity.this, lesson);
			
			holder.titleText.setText(lesson.getTitle());
			
			// bindLessonRow can show one more highlight icon based on the section, next to any
			// shown above.
			bindLessonRow(holder, lesson);
			
			// handle the buttons
			holder.lessonPane.setTag(position);
			// The pane listeners read the row position from the view tag when clicked. The tag is
			// set again on every bind, so a recycled view points at the row it shows now.
			holder.lessonPane.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {								
					int pos = (int)v.getTag();
					final Lesson l = getItem(pos);
										
					// notifyDataSetChanged rebinds the rows, so getView reads loadExpanded again
					// and the row switches to the study pane.
					l.expand(LessonsListActivity.this);
					adapter.notifyDataSetChanged();
					
					EventLogger.logEvent(getApplication(), "Expand pressed", l.getTitle());
				}
			});
			
			holder.studyingPaneContractor.setTag(position);
			holder.studyingPaneContractor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int)v.getTag();
					final Lesson l = getItem(pos);
										
					// The same as expanding, but it switches the row back to the normal pane.
					l.collapse(LessonsListActivity.this);
					adapter.notifyDataSetChanged();
					
					EventLogger.logEvent(getApplication(), "Contract pressed", l.getTitle());
				}
			});

			// START LESSON button
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					final Lesson l = lesson;
					// Each step listener calls saveLevel on its lesson before starting the child
					// activity for a result.
					l.saveLevel(LessonsListActivity.this);
					
					// start the LessonStartActivity
					Intent i = new Intent(LessonsListActivity.this, LessonStartActivity.class);
					i.putExtra("lesson", lesson);
					// false tells LessonStartActivity this is a lesson start and not the final
					// check. Both use request code 257, and the returned session picks the branch
					// in onActivityResult.
					i.putExtra("final", false);					
					startActivityWithAd(i, 257);
					
					EventLogger.logEvent(getApplication(), "Lesson Start Pressed", l.getTitle());
				}
			};
			// The step listeners use the lesson captured at this bind, unlike the pane listeners,
			// which look it up by tag. Every bind sets new listeners, so recycled views never keep
			// an old lesson.
			View.OnClickListener listenstudy1listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Lesson l = lesson;
					
					// pre-load listen studies
					lesson.saveLevel(LessonsListActivity.this);
					// 16 is both the study set loaded and the session extra, so the listening
					// result reports it back as 16.
					lesson.loadListenStudies(LessonsListActivity.this, 16);
					
					// start the ListeningActivity
					Intent i = new Intent(LessonsListActivity.this, ListeningActivity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("session", 16);
					
					EventLogger.logEvent(getApplication(), "Study Session 1/2 Pressed", l.getTitle());
					
					startActivityWithAd(i, 258);								
				}
			};
			View.OnClickListener listenstudy2listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Lesson l = lesson;
					
					// pre-load listen studies
					lesson.saveLevel(LessonsListActivity.this);
					// 32 loads the second study set and is sent as the session extra, which
					// onActivityResult stores as activeSession.
					lesson.loadListenStudies(LessonsListActivity.this, 32);
					
					// start the ListeningActivity
					Intent i = new Intent(LessonsListActivity.this, ListeningActivity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("session", 32);
					
					startActivityWithAd(i, 258);					
								
					EventLogger.logEvent(getApplication(), "Study Session 2/2 Pressed", l.getTitle());
				}
			};
			View.OnClickListener quizlistener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Lesson l = lesson;
					l.saveLevel(LessonsListActivity.this);
					
					// Initialize the quizzes
					lesson.loadQuizzes(LessonsListActivity.this);
					
					// Launch the Quiz1 Activity
					Intent i = new Intent(LessonsListActivity.this, Quiz1Activity.class);
					i.putExtra("lesson", lesson);
					// This matches the quiz that onActivityResult starts after a lesson start
					// returns session 48.
					i.putExtra("session", 48);
					
					// Reset the quiz progress for the first lesson
					if (lesson.getNumber()==1)
						EngLearningBeginnerApp.quizProgress = 0;
					
					startActivityWithAd(i,
							262);				
					
					EventLogger.logEvent(getApplication(), "Quiz Pressed", l.getTitle());
				}
			};
			View.OnClickListener finalchecklistener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Lesson l = lesson;
					l.saveLevel(LessonsListActivity.this);
					
					// start the LessonStartActivity
					Intent i = new Intent(LessonsListActivity.this, LessonStartActivity.class);
					i.putExtra("lesson", lesson);
					// true asks LessonStartActivity for the final check, and its result comes back
					// under request code 257.
					i.putExtra("final", true);
					
					startActivityWithAd(i, 257);					
					EventLogger.logEvent(getApplication(), "Final Check", l.getTitle());
				}
			};
			
			// START LESSON... [>]
			holder.startLessonText.setOnClickListener(listener);
			
			// LISTEN AND STUDY 1/2 [>]
			holder.studySession1Layout.setOnClickListener(listenstudy1listener);
			
			// LISTEN AND STUDY 2/2
			holder.studySession2Layout.setOnClickListener(listenstudy2listener);			

			// QUIZ
			holder.quizLayout.setOnClickListener(quizlistener);			
			
			// FINAL CHECKS
			holder.finalLayout.setOnClickListener(finalchecklistener);
			
			return convertView;
		}

		/**
		 * A completed lesson shows every step enabled, checked and in the reached background
		 * color, plus 0 to 3 stars. Otherwise section n, from 0 to 4, enables and colors the first
		 * n steps in the order listen 1, listen 2, quiz, final. It also checks the first n-1 and
		 * shows the highlight icon of step n. Example: section 3 enables listen 1, listen 2 and
		 * the quiz, checks both listens and shows quiz0Icon.
		 */
		public void bindLessonRow(ViewHolder holder, Lesson lesson) {
			
			int section = lesson.getSection();
			
			// Refresh the lesson status
			boolean completed = lesson.refreshCompleted(LessonsListActivity.this);
			
			// if completed
			if (completed == true) {
				// %03d pads the maximum score to three digits: 45 gives "Completed! - 045/500".
				holder.startLessonText.setText("Completed! - " + String.format("%03d/500", lesson.getScoreMax()));
				holder.studySession1Icon.setEnabled(true);
				holder.studySession2Icon.setEnabled(true);
				holder.quizIcon.setEnabled(true);
				holder.finalCheckIcon.setEnabled(true);
				
				holder.studySession1Layout.setEnabled(true);
				holder.studySession2Layout.setEnabled(true);
				holder.quizLayout.setEnabled(true);
				holder.finalLayout.setEnabled(true);

				holder.studySession1View.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.studySession2View.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.quizView.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.finalView.setBackgroundColor(Color.parseColor("#aa2831"));
				
				holder.studySession1Icon.setImageResource(R.drawable.ic_study_session1);
				holder.studySession2Icon.setImageResource(R.drawable.ic_study_session2);
				holder.quizIcon.setImageResource(R.drawable.ic_quiz);
				holder.finalCheckIcon.setImageResource(R.drawable.ic_final_check);
				
				holder.studySession1Check.setVisibility(View.VISIBLE);
				holder.studySession2Check.setVisibility(View.VISIBLE);
				holder.quizCheck.setVisibility(View.VISIBLE);
				holder.finalCheckmark.setVisibility(View.VISIBLE);
				
				// star
				int stars = lesson.getScoreFor(LessonsListActivity.this);
				// Stars fill from star30 downward: 1 shows star30, 2 adds star20, 3 adds star10,
				// and any other value hides all three.
				if (stars == 1) {
					holder.star10.setVisibility(View.GONE);
					holder.star20.setVisibility(View.GONE);
					holder.star30.setVisibility(View.VISIBLE);
				}
				else if (stars == 2) {
					holder.star10.setVisibility(View.GONE);
					holder.star20.setVisibility(View.VISIBLE);
					holder.star30.setVisibility(View.VISIBLE);
				}
				else if (stars == 3) {
					holder.star10.setVisibility(View.VISIBLE);
					holder.star20.setVisibility(View.VISIBLE);
					holder.star30.setVisibility(View.VISIBLE);
				}
				else {
					holder.star10.setVisibility(View.GONE);
					holder.star20.setVisibility(View.GONE);
					holder.star30.setVisibility(View.GONE);
				}
			}
			else {
				// show the progress by the current section
				switch(section) {
				// Section 0 is not started yet. Only the start text is active, and every step uses
				// its disabled drawable and the locked background color.
				case 0:					
					holder.startLessonText.setText("Start Lesson!");
					holder.studySession1Icon.setEnabled(false);
					holder.studySession2Icon.setEnabled(false);
					holder.quizIcon.setEnabled(false);
					holder.finalCheckIcon.setEnabled(false);
					
					holder.studySession1Layout.setEnabled(false);
					holder.studySession2Layout.setEnabled(false);
					holder.quizLayout.setEnabled(false);
					holder.finalLayout.setEnabled(false);
					
					holder.studySession1Icon.setImageResource(R.drawable.ic_study_session1_disabled);
					holder.studySession2Icon.setImageResource(R.drawable.ic_study_session2_disabled);
					holder.quizIcon.setImageResource(R.drawable.ic_quiz_disabled);
					holder.finalCheckIcon.setImageResource(R.drawable.ic_final_check_disabled);
					
					holder.studySession1Check.setVisibility(View.GONE);
					holder.studySession2Check.setVisibility(View.GONE);
					holder.quizCheck.setVisibility(View.GONE);
					holder.finalCheckmark.setVisibility(View.GONE);
					
					holder.studySession1View.setBackgroundColor(Color.parseColor("#2c2d32"));
					holder.studySession2View.setBackgroundColor(Color.parseColor("#2c2d32"));
					holder.quizView.setBackgroundColor(Color.parseColor("#2c2d32"));
					holder.finalView.setBackgroundColor(Color.parseColor("#2c2d32"));
					break;
				// Section 1 unlocks only the first listening session. No step is checked yet.
				case 1:
					holder.startLessonText.setText("Studying...");
					holder.studySession1Icon.setEnabled(true);
					holder.studySession2Icon.setEnabled(false);
					holder.quizIcon.setEnabled(false);
					holder.finalCheckIcon.setEnabled(false);
					
					holder.studySession1Layout.setEnabled(true);
					holder.studySession2Layout.setEnabled(false);
					holder.quizLayout.setEnabled(false);
					holder.finalLayout.setEnabled(false);
					
					// Each started section shows its own highlight icon. getView hides them all
					// before binding.
					holder.studySession10Icon.setVisibility(View.VISIBLE);
					
					holder.studySession1Icon.setImageResource(R.drawable.ic_study_session1);
					holder.studySession2Icon.setImageResource(R.drawable.ic_study_session2_disabled);
					holder.quizIcon.setImageResource(R.drawable.ic_quiz_disabled);
					holder.finalCheckIcon.setImageResource(R.drawable.ic_final_check_disabled);
					
					holder.studySession1Check.setVisibility(View.GONE);
					holder.studySession2Check.setVisibility(View.GONE);
					holder.quizCheck.setVisibility(View.GONE);
					holder.finalCheckmark.setVisibility(View.GONE);
					
					holder.studySession1View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.studySession2View.setBackgroundColor(Color.parseColor("#2c2d32"));
					holder.quizView.setBackgroundColor(Color.parseColor("#2c2d32"));
					holder.finalView.setBackgroundColor(Color.parseColor("#2c2d32"));
					break;
				// Section 2 adds the second listening session and checks the first one.
				case 2:
					holder.startLessonText.setText("Studying...");
					holder.studySession1Icon.setEnabled(true);
					holder.studySession2Icon.setEnabled(true);
					holder.quizIcon.setEnabled(false);
					holder.finalCheckIcon.setEnabled(false);
					
					holder.studySession1Layout.setEnabled(true);
					holder.studySession2Layout.setEnabled(true);
					holder.quizLayout.setEnabled(false);
					holder.finalLayout.setEnabled(false);
					
					holder.studySession20Icon.setVisibility(View.VISIBLE);
					
					holder.studySession1Icon.setImageResource(R.drawable.ic_study_session1);
					holder.studySession2Icon.setImageResource(R.drawable.ic_study_session2);
					holder.quizIcon.setImageResource(R.drawable.ic_quiz_disabled);
					holder.finalCheckIcon.setImageResource(R.drawable.ic_final_check_disabled);
					
					holder.studySession1Check.setVisibility(View.VISIBLE);
					holder.studySession2Check.setVisibility(View.GONE);
					holder.quizCheck.setVisibility(View.GONE);
					holder.finalCheckmark.setVisibility(View.GONE);

					holder.studySession1View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.studySession2View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.quizView.setBackgroundColor(Color.parseColor("#2c2d32"));
					holder.finalView.setBackgroundColor(Color.parseColor("#2c2d32"));
					break;
				// Section 3 unlocks the quiz and checks both listening sessions.
				case 3:
					holder.startLessonText.setText("Studying...");
					holder.studySession1Icon.setEnabled(true);
					holder.studySession2Icon.setEnabled(true);
					holder.quizIcon.setEnabled(true);
					holder.finalCheckIcon.setEnabled(false);
					
					holder.studySession1Layout.setEnabled(true);
					holder.studySession2Layout.setEnabled(true);
					holder.quizLayout.setEnabled(true);
					holder.finalLayout.setEnabled(false);
					
					holder.quiz0Icon.setVisibility(View.VISIBLE);
					
					holder.studySession1Icon.setImageResource(R.drawable.ic_study_session1);
					holder.studySession2Icon.setImageResource(R.drawable.ic_study_session2);
					holder.quizIcon.setImageResource(R.drawable.ic_quiz);
					holder.finalCheckIcon.setImageResource(R.drawable.ic_final_check_disabled);
					
					holder.studySession1Check.setVisibility(View.VISIBLE);
					holder.studySession2Check.setVisibility(View.VISIBLE);
					holder.quizCheck.setVisibility(View.GONE);
					holder.finalCheckmark.setVisibility(View.GONE);

					holder.studySession1View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.studySession2View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.quizView.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.finalView.setBackgroundColor(Color.parseColor("#2c2d32"));
					break;
				// Section 4 unlocks the final check and checks everything before it. The final
				// checkmark appears only once the lesson is completed.
				case 4:
					holder.startLessonText.setText("Studying...");
					holder.studySession1Icon.setEnabled(true);
					holder.studySession2Icon.setEnabled(true);
					holder.quizIcon.setEnabled(true);
					holder.finalCheckIcon.setEnabled(true);
					
					holder.studySession1Layout.setEnabled(true);
					holder.studySession2Layout.setEnabled(true);
					holder.quizLayout.setEnabled(true);
					holder.finalLayout.setEnabled(true);
					
					holder.finalCheck0Icon.setVisibility(View.VISIBLE);
					
					holder.studySession1Icon.setImageResource(R.drawable.ic_study_session1);
					holder.studySession2Icon.setImageResource(R.drawable.ic_study_session2);
					holder.quizIcon.setImageResource(R.drawable.ic_quiz);
					holder.finalCheckIcon.setImageResource(R.drawable.ic_final_check);
					
					holder.studySession1Check.setVisibility(View.VISIBLE);
					holder.studySession2Check.setVisibility(View.VISIBLE);
					holder.quizCheck.setVisibility(View.VISIBLE);
					holder.finalCheckmark.setVisibility(View.GONE);

					holder.studySession1View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.studySession2View.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.quizView.setBackgroundColor(Color.parseColor("#aa2831"));
					holder.finalView.setBackgroundColor(Color.parseColor("#aa2831"));
					break;
				}
			} 
		}
		
		/**
		 * Used for the one-time highlight in getView.
		 */
		public void showView(View v) {
			v.setVisibility(View.VISIBLE);
		}
		
		
		/**
		 * Holds the view lookups for one inflated row. The plain step icons switch between normal
		 * and disabled drawables, while the 10, 20 and 0 icons are highlight overlays that getView
		 * hides before every bind. The Check fields are checkmarks, the View fields are background
		 * blocks, and the Layout fields are the click targets for the steps.
		 */
		public class ViewHolder {
			public LessonNormalPane lessonPane;
			public LinearLayout studyingPane;
			public LinearLayout studyingPaneContractor;
			
			public TextView titleText;
			
			public TextView startLessonText;
			
			public ImageView studySession1Icon;
			public ImageView studySession2Icon;
			public ImageView quizIcon;
			public ImageView finalCheckIcon;
			
			public ImageView studySession10Icon;
			public ImageView studySession20Icon;
			public ImageView quiz0Icon;
			public ImageView finalCheck0Icon;

			public RelativeLayout studySession1View;
			public RelativeLayout studySession2View;
			public RelativeLayout quizView;
			public RelativeLayout finalView;
			
			public ImageView studySession1Check;
			public ImageView studySession2Check; 
			public ImageView quizCheck; 
			public ImageView finalCheckmark;
			
			public View itemExpand;
			
			public LinearLayout studySession1Layout;
			public LinearLayout studySession2Layout;
			public LinearLayout quizLayout;
			public LinearLayout finalLayout;	
			
			public ImageView star10;
			public ImageView star20;
			public ImageView star30;
		}
	}
}
