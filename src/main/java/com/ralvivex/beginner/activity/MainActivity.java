/*
 * Home screen that shows one tile per course level and opens the lesson list for the level that is
 * tapped. onCreate inflates the layout and asks for the RECORD_AUDIO permission, adding Flags bits
 * as permission becomes available. Each onResume calls setupViews, which reloads the level list
 * from LevelItem and fills every tile with its status, icon, title and a star total from
 * calculateLevelScore. Tapping a tile saves that level as the studying level and starts
 * LessonsListActivity; an OK result moves the saved level one step up.
 */
package com.ralvivex.beginner.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio.lesson.EventLogger;
import app.progress.LevelItem;
import app.util.Flags;
import app.util.Prefs;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;
import com.ralvivex.beginner.model.Score;
import com.ralvivex.beginner.widget.ItemCellLayout;

import java.util.List;
import java.util.Locale;

public class MainActivity extends ActionbarBaseActivity {
	
	public final static String CLASS_NAME = MainActivity.class.getName();

	@Override
	public String toString() {
		return CLASS_NAME;
	}

	/**
	 * Read by index 1 through 9 only, so the loaded list must hold at least ten entries or
	 * setupViews throws.
	 */
	public List<LevelItem> levelStatuses;
	/**
	 * Each tile tap resets this to 0; setPendingLevel is the other place that writes it.
	 */
	public int pendingLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// Both calls are made only for their side effects; their return values are discarded.
		EngLearningBeginnerApp.getScreenWidth(this);
		EngLearningBeginnerApp.getScreenHeight(this);

		requestAudioPermission();
	}

	/**
	 * Returns true on every path, whether the permission was already granted, just requested or
	 * not requested.
	 */
	public boolean requestAudioPermission() {
		int permissionCheck = PackageManager.PERMISSION_DENIED;
		// Runtime permission checks apply only from API 23 (M); below that the permission is
		// granted at install time and both flags are added at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

				// The system prompt is shown only when no rationale is due, and request code 1 is
				// matched in onRequestPermissionsResult; when a rationale is due, nothing is
				// requested and no flag is added.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.RECORD_AUDIO)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
				}
				return true;
			} else {
				Flags.getInstance().addFlags(Flags.flagOne);
			}
		} else {
			Flags.getInstance().addFlags(Flags.flagOne);
			Flags.getInstance().addFlags(Flags.flagTwo);
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String permissions[], final int[] grantResults) {
		// An empty grantResults array, as when the request is interrupted, adds no flag.
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Flags.getInstance().addFlags(Flags.flagOne);
			}
			break;
		}
		// Code 3 adds the second flag when granted; this file only sends requests with code 1.
		case 3: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Flags.getInstance().addFlags(Flags.flagTwo);
			}
			break;
		}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume makes the tiles show the stars and status saved while the
		// user was in the lesson screens.
		setupViews();
	}

	public final void setupViews() {
		setupToolbar();
		
		// A fresh list is loaded each time, so the tile click listeners below read statuses from
		// the latest load.
		levelStatuses = LevelItem.loadLevels(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		EventLogger.logScreenView(getApplication(), "Main Screen");

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		getStudyingLevel(this);

		ImageView moreButton = (ImageView)findViewById(R.id.iv_main_menu);

		ItemCellLayout basicLayout = (ItemCellLayout)findViewById(R.id.icll_basic);
		basicLayout.setStatus(levelStatuses.get(1));
		basicLayout.setIcon(R.drawable.ic_beginer);
		basicLayout.setTitle(getString(R.string.str_baic));

		// Each tile's score is the sum of saved stars over the ten lessons of that level's id.
		int levelScore = calculateLevelScore(levelStatuses.get(1).getId());
		basicLayout.setScore(levelScore);
		
		basicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Very Basic");
				
				LevelItem levelItem = levelStatuses.get(1);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				// The tapped level id is saved before the lesson list starts; onActivityResult
				// overwrites it with the next level on an OK result.
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				// Request code 512 is the one onActivityResult handles to move the saved level
				// forward.
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});

		// Easy layout

		ItemCellLayout easyLayout = (ItemCellLayout)findViewById(R.id.icll_easy);
		easyLayout.setStatus(levelStatuses.get(2));
		easyLayout.setIcon(R.drawable.ic_easy);
		easyLayout.setTitle(getString(R.string.str_easy));
		
		levelScore = calculateLevelScore(levelStatuses.get(2).getId());
		easyLayout.setScore(levelScore);
		easyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Easy");
				
				LevelItem levelItem = levelStatuses.get(2);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});

		// SimpLy

		ItemCellLayout simplyLayout = (ItemCellLayout)findViewById(R.id.icll_simply);
		simplyLayout.setStatus(levelStatuses.get(3));
		simplyLayout.setIcon(R.drawable.ic_simply);
		simplyLayout.setTitle(getString(R.string.str_simply));

		levelScore = calculateLevelScore(levelStatuses.get(3).getId());
		simplyLayout.setScore(levelScore);
		simplyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Beginner III");
				
				LevelItem levelItem = levelStatuses.get(3);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});

		// Intermediate

		ItemCellLayout intermediateLayout = (ItemCellLayout)findViewById(R.id.icll_medi);
		intermediateLayout.setStatus(levelStatuses.get(4));
		intermediateLayout.setIcon(R.drawable.ic_medi);
		intermediateLayout.setTitle(getString(R.string.str_medi));
		
		levelScore = calculateLevelScore(levelStatuses.get(4).getId());
		intermediateLayout.setScore(levelScore);
		intermediateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Intermediate I");
				
				LevelItem levelItem = levelStatuses.get(4);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});
		
		// middle
		
		ItemCellLayout middleLayout = (ItemCellLayout)findViewById(R.id.icll_middle);
		middleLayout.setStatus(levelStatuses.get(5));
		middleLayout.setIcon(R.drawable.ic_middle);
		middleLayout.setTitle(getString(R.string.str_middle));
		
		levelScore = calculateLevelScore(levelStatuses.get(5).getId());
		middleLayout.setScore(levelScore);
		middleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Intermediate II");
				
				LevelItem levelItem = levelStatuses.get(5);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});
		
		// Advanced

		ItemCellLayout mediumLayout = (ItemCellLayout)findViewById(R.id.icll_medium);
		mediumLayout.setStatus(levelStatuses.get(6));
		mediumLayout.setIcon(R.drawable.ic_medium);
		mediumLayout.setTitle(getString(R.string.str_medium));
		
		levelScore = calculateLevelScore(levelStatuses.get(6).getId());
		mediumLayout.setScore(levelScore);
		mediumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Advanced");
				
				LevelItem levelItem = levelStatuses.get(6);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});
		
		// hardly
		
		ItemCellLayout hardlyLayout = (ItemCellLayout)findViewById(R.id.icll_hardly);
		hardlyLayout.setStatus(levelStatuses.get(7));
		hardlyLayout.setIcon(R.drawable.ic_hardly);
		hardlyLayout.setTitle(getString(R.string.str_hardly));
		
		levelScore = calculateLevelScore(levelStatuses.get(7).getId());
		hardlyLayout.setScore(levelScore);
		hardlyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Advanced");
				
				LevelItem levelItem = levelStatuses.get(7);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});

		// diffiiculty
		
		ItemCellLayout diffiLayout = (ItemCellLayout)findViewById(R.id.icll_diffi);
		diffiLayout.setStatus(levelStatuses.get(8));
		diffiLayout.setIcon(R.drawable.ic_diffi);
		diffiLayout.setTitle(getString(R.string.str_diffi));
		
		levelScore = calculateLevelScore(levelStatuses.get(8).getId());
		diffiLayout.setScore(levelScore);
		diffiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Advanced");
				
				LevelItem levelItem = levelStatuses.get(8);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});
	
		// finalLayout
		
		ItemCellLayout finalLayout = (ItemCellLayout)findViewById(R.id.icll_final);
		finalLayout.setStatus(levelStatuses.get(9));
		finalLayout.setIcon(R.drawable.ic_final);
		finalLayout.setTitle(getString(R.string.str_final));
		
		levelScore = calculateLevelScore(levelStatuses.get(9).getId());
		finalLayout.setScore(levelScore);
		finalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent(getApplication(), "Main Page Item Pressed", "Advanced");
				
				LevelItem levelItem = levelStatuses.get(9);
				Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
				intent.putExtra("title", levelItem.getTitle());
				intent.putExtra("level", levelItem.getId());
				MainActivity.this.pendingLevel = 0;
				saveStudyingLevel(MainActivity.this, levelItem.getId());
				MainActivity.this.startActivityWithAd(intent, 512);
			}
		});
	}

	/**
	 * Levels outside 1 to 9 score 0; otherwise the ten lessons of the level are loaded as Score
	 * objects and their saved stars are added up.
	 */
	public final int calculateLevelScore(int level) {
		if (level < 1 || level > 9) {
			return 0;
		}
		// Level n maps to lessons 10n-9 through 10n: level 1 gives 1 to 10 and level 9 gives 81 to
		// 90.
		int lessonId = (level-1) * 10 + 1;
		int score = 0;
		for (int i = 1; i <= 10; i++) {
			// Lesson numbers are zero-padded to two digits in the US locale, so lesson 1 becomes
			// "01" and lesson 21 stays "21".
			String activityChapter = String.format(Locale.US, "%02d", lessonId);
			Score lessonScore = new Score(activityChapter);
			lessonScore.load(this);
			int savedStars = lessonScore.getSavedStars(this);
			score += savedStars;
			lessonId++;
		}
		
		return score;
	}
	
	@Override
	public void onActionBarLeftButtonClicked(View button) {
		// Go to menu screen
		Intent intent = new Intent(MainActivity.this, MenuActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onActionBarRightButtonClicked(View button) {
		// Go to bookmark screen
		Intent intent = new Intent(MainActivity.this, BookmarkActivity.class);
		startActivity(intent);
	}

	private void setupToolbar() {
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		
		setLeftButtonIcon(R.drawable.ic_hamburger);
		setRightButtonIcon(R.drawable.ic_menu_bookmark);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK leave the saved level unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch(requestCode) {
		case 512:
			// The result intent must carry the "level" extra as an Integer; a returned 3 saves 4,
			// and no upper limit is applied, so a returned 9 saves 10.
			int currentLevel = ((Integer) data.getExtras().get("level")).intValue();
			saveStudyingLevel(this, currentLevel + 1);
			break;
		}
	}

	public static int getStudyingLevel(Context context) {
		// Returns 1 when no level has been saved yet.
		return Prefs.getInt(context, "studying_level", 1);
	}

	/**
	 * Callers in this file pass a level id, not a lesson number, despite the parameter name.
	 */
	public static void saveStudyingLevel(Context context, int lessonId) {
		Prefs.putInt(context, "studying_level", lessonId);
	}
	
	/**
	 * Stores the level on the given activity and returns the same value unchanged.
	 */
	public static int setPendingLevel(MainActivity activity, int level) {
		activity.pendingLevel = level;
		return level;
	}
	
	public static List getLevelStatuses(MainActivity activity) {
		return activity.levelStatuses;
	}
	
}
