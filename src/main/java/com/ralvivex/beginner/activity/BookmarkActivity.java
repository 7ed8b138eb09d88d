/*
 * Shows the bookmarks screen. On each resume it loads lessons 1 to 9 from the database, adds a
 * grid entry for every bookmarked part of each lesson, and shows the entries with round
 * thumbnails, or a "no bookmarks" text when there are none. Tapping an entry loads the data that
 * part needs into the Lesson, starts the matching screen through startActivityWithAd, and logs an
 * event with the lesson title. The left action-bar button goes back and the right one opens
 * MenuActivity.
 */
package com.ralvivex.beginner.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.audio.lesson.DatabaseHelper;
import app.audio.lesson.EventLogger;
import app.lesson.LessonItem;
import app.util.CircleTransformation;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Lesson;

import java.util.ArrayList;

public class BookmarkActivity extends ActionbarBaseActivity
{

	public TextView noBookmarkText;

	/**
	 * Puts a back arrow on the left and the hamburger on the right, unlike the base
	 * setupActionBar.
	 */
	private void setupBackActionBar()
	{
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		setLeftButtonIcon(R.drawable.ic_toolbar_goback);
		setRightButtonIcon(R.drawable.ic_hamburger);
	}

	@Override
	public void onActionBarLeftButtonClicked(View target)
	{
		super.onActionBarLeftButtonClicked(target);
		// Records the press through the base method before leaving the screen.
		onBackPressed();
	}

	@Override
	public void onActionBarRightButtonClicked(View target)
	{
		Intent intentMenuActivity = new Intent(BookmarkActivity.this, MenuActivity.class);
		startActivity(intentMenuActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up bookmarks changed on other screens after returning
		// here.
		loadBookmarks();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public String toString()
	{
		return "BookmarkActivity";
	}

	/**
	 * Builds a new adapter and click listener on each call. Entries are ordered by lesson, and by
	 * ascending type within a lesson. Example: lesson 3 with 32 and 64 bookmarked gives two
	 * entries, 32 then 64.
	 */
	public final void loadBookmarks()
	{
		setupBackActionBar();
		this.noBookmarkText = findViewById(R.id.tv_nobookmark);

		SQLiteDatabase db = DatabaseHelper.getInstance(BookmarkActivity.this).getReadableDatabase();
		ArrayList<Lesson> lessons = new ArrayList<>();
		// Lessons 1 to 9 inclusive; each call may add any number of Lesson objects.
		for (int i = 1; i <= 9; i++)
		{
			lessons.addAll(Lesson.loadLessons(BookmarkActivity.this, db, i));
		}
		// bookmark types: 16 and 32 study sessions, 48 quiz, 64 final check, 80 lesson start
		ArrayList<LessonItem> items = new ArrayList<>();
		for (Lesson lesson : lessons)
		{
			if (lesson.isBookmarked(this, 16))
			{
				items.add(new LessonItem(lesson, 16));
			}
			if (lesson.isBookmarked(this, 32))
			{
				items.add(new LessonItem(lesson, 32));
			}
			if (lesson.isBookmarked(this, 48))
			{
				items.add(new LessonItem(lesson, 48));
			}
			if (lesson.isBookmarked(this, 64))
			{
				items.add(new LessonItem(lesson, 64));
			}
			if (lesson.isBookmarked(this, 80))
			{
				items.add(new LessonItem(lesson, 80));
			}
		}
		// Shown only when not one type of any lesson is bookmarked.
		this.noBookmarkText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
		setActionBarTitle("Bookmark");

		GridView gvBookmarks = findViewById(R.id.gv_bookmarks);
		gvBookmarks.setAdapter(new BookmarkAdapter(BookmarkActivity.this, items));
		gvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				LessonItem item = (LessonItem) parent.getItemAtPosition(position);
				Lesson lesson = item.getLesson();
				if (lesson == null)
				{
					return;
				}
				String event = null;
				// Both study sessions load that session's listening studies into the Lesson before
				// it is put in the intent, and both use request code 258.
				if (item.getType() == 16)
				{
					lesson.loadListenStudies(BookmarkActivity.this, 16);
					Intent intent = new Intent(BookmarkActivity.this, ListeningActivity.class);
					intent.putExtra("lesson", lesson);
					intent.putExtra("session", 16);
					startActivityWithAd(intent, 258);

					event = "Bookmark Study Session 1/2 Selected";
				}
				else if (item.getType() == 32)
				{
					lesson.loadListenStudies(BookmarkActivity.this, 32);
					Intent intent = new Intent(BookmarkActivity.this, ListeningActivity.class);
					intent.putExtra("lesson", lesson);
					intent.putExtra("session", 32);
					startActivityWithAd(intent, 258);

					event = "Bookmark Study Session 2/2 Selected";
				}
				else if (item.getType() == 48)
				{
					// Code 262 makes startActivityWithAd launch the quiz at once, without waiting
					// for an ad.
					lesson.saveLevel(BookmarkActivity.this);
					lesson.loadQuizzes(BookmarkActivity.this);
					Intent intent = new Intent(BookmarkActivity.this, Quiz1Activity.class);
					intent.putExtra("lesson", lesson);
					intent.putExtra("session", 48);
					if (lesson.getNumber() == 1)
					{
						EngLearningBeginnerApp.quizProgress = 0;
					}
					startActivityWithAd(intent, 262);

					event = "Bookmark Quiz Selected";
				}
				else if (item.getType() == 64)
				{
					// Both 64 and 80 open LessonStartActivity with code 257; only the "final"
					// extra tells them apart.
					Intent intent = new Intent(BookmarkActivity.this, LessonStartActivity.class);
					intent.putExtra("lesson", lesson);
					intent.putExtra("final", true);
					startActivityWithAd(intent, 257);

					event = "Bookmark Final Check";
				}
				else if (item.getType() == 80)
				{
					Intent intent = new Intent(BookmarkActivity.this, LessonStartActivity.class);
					intent.putExtra("lesson", lesson);
					intent.putExtra("final", false);
					startActivityWithAd(intent, 257);

					event = "Bookmark Lesson Start";
				}
				// An unknown type starts nothing and logs nothing.
				if (event != null)
				{
					EventLogger.logEvent(getApplication(), event, lesson.getTitle());
				}
			}
		});
		EventLogger.logScreenView(getApplication(), "Bookmark Screen");
	}

	/**
	 * The list is kept in its own field, and getCount and getItem read from it. ArrayAdapter's
	 * internal list stays empty, so its add and clear methods do not change what the grid shows.
	 */
	public class BookmarkAdapter extends ArrayAdapter<LessonItem>
	{
		public ArrayList<LessonItem> items;

		public BookmarkAdapter(Context context, ArrayList<LessonItem> lessonItems)
		{
			super(context, R.layout.bookmark_item_cell);
			this.items = lessonItems;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public LessonItem getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            ViewHolder holder;
            View view;
			// Inflates a cell and stores its views in a holder only when there is no recycled
			// view; a recycled cell reuses the holder stored in its tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(BookmarkActivity.this);
				view = layoutInflater.inflate(R.layout.bookmark_item_cell, parent, false);
				holder.thumbnail = view.findViewById(R.id.iv_lesson_main);
				holder.titleView = view.findViewById(R.id.tv_lesson_title);
				holder.typeView = view.findViewById(R.id.tv_bookmark_type);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			LessonItem item = getItem(position);
			String url = item.getImageUrl(BookmarkActivity.this);
			// An empty URL shows the placeholder without a network load.
			if (url.equals(""))
			{
				holder.thumbnail.setImageResource(R.drawable.placeholder_image);
			}
			else
			{
				// Picasso crops the image to a circle and shows the placeholder until the image
				// arrives.
				RequestCreator request = Picasso.with(BookmarkActivity.this).load(url);
				request.transform(new CircleTransformation());
				request.placeholder(R.drawable.placeholder_image);
				request.into(holder.thumbnail);
			}
			holder.titleView.setText(item.getSubtitle());
			holder.typeView.setText(item.getTypeLabel());

			return view;
		}

		/**
		 * Caches a cell's three views so recycled cells skip findViewById.
		 */
		public class ViewHolder
		{
			public ImageView thumbnail;
			public TextView titleView;
			public TextView typeView;
		}
	}
}
