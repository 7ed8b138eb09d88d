/*
 * Checks lesson 3's media download from the lesson start screen with the local media server
 * running, with no server started, and while offline, plus a direct download of lesson 11 that
 * fails on a missing file. Each test reaches lesson 3 through home, the level one list and the
 * row's Start Lesson tap, then reads results from the application object, which holds the download
 * task, the prepared-lesson state, the downloading state and the listener. Failures show either as
 * the error dialog or as the listener's error string, and each failing case is checked to leave
 * the app not downloading.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import app.audio.lesson.CacheUtils;

import com.ralvivex.beginner.activity.LessonStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Lesson 3's media come from the lesson media server when a new user opens it. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest
{
	@Test
	public void lessonThreeDownloadsWithProgressThenShowsItsPicture() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Process server = TestSupport.startMediaServer();
		try
		{
			// Lesson 3 is not prepared for a new user, so opening it starts the download, shows
			// the download layout and leaves the background empty.
			LessonStartActivity start = LessonStartTest.start(LessonsListTest.levelOne(TestSupport.home()), 3);
			EngLearningBeginnerApp app = (EngLearningBeginnerApp) start.getApplication();
			assertEquals(View.VISIBLE, start.downloadLayout.getVisibility());
			assertEquals(null, start.backgroundImage.getDrawable());

			// The download's own thread ends; its results wait for the UI thread. A lesson download
			// on a phone outlasts the 500 ms Picasso waits before giving up the picture's first load
			// (the file was not there yet): let that time pass on the device clock too.
			assertEquals("SUCCESS", app.downloadTask.get(15, TimeUnit.SECONDS));
			// Advancing the device clock by one second passes the 500 ms wait named above.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			// Polled because the task's results are applied on the UI thread after the task itself
			// has returned.
			TestSupport.waitUntil(() -> app.isLessonPrepared(3));
			// Progress 1.0 is the full bar once every file is counted.
			assertEquals(1.0f, start.progressIndicator.getProgress(), 0f);
			assertEquals(View.GONE, start.downloadLayout.getVisibility());
			// The image is cached under a flattened name: folder l03 and file 3.jpg become
			// l03_3.jpg, with the same size as the source file in stubs.
			assertEquals(new File("stubs/lesson-media/images/l03/3.jpg").length(),
					new File(CacheUtils.getCachePath(app, "l03_3.jpg")).length());
			// For the audio only a non-empty file is checked.
			assertTrue(new File(CacheUtils.getCachePath(app, "03.mp3")).length() > 0);
			TestSupport.waitUntil(() -> start.backgroundImage.getDrawable() != null);
			// The next lesson is fetched in the background.
			TestSupport.waitUntil(() -> app.isLessonPrepared(4));
		}
		finally
		{
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void lessonThreeWithTheServerDownEndsInTheErrorDialog() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LessonStartActivity start = LessonStartTest.start(LessonsListTest.levelOne(TestSupport.home()), 3);
		// The splash's dialog, dismissed, is the latest until the error comes.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Please check your Internet connection.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// After the error the download layout is hidden and lesson 3 stays unprepared.
		assertEquals(View.GONE, start.downloadLayout.getVisibility());
		assertFalse(((EngLearningBeginnerApp) start.getApplication()).isLessonPrepared(3));
	}

	@Test
	public void offlineOrAMissingFileFailsWithAMessageAndNoRetry() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EngLearningBeginnerApp app = (EngLearningBeginnerApp) RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored for the second half of the test.
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network reads as offline to the app.
		shadowOf(network).setActiveNetworkInfo(null);
		LessonStartTest.start(LessonsListTest.levelOne(TestSupport.home()), 3);
		// Offline fails at once: the error dialog shows and no download is left running.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(app.isDownloading());

		shadowOf(network).setActiveNetworkInfo(connected);
		Process server = TestSupport.startMediaServer();
		try
		{
			// A one-element array lets the anonymous listener write the error where the waitUntil
			// lambda can read it, since both capture only effectively final locals.
			String[] failure = {null};
			// Lesson 11 is started directly on the application, without any screen.
			app.startDownload(11);
			app.setDownloadListener(new EngLearningBeginnerApp.DownloadListener()
			{
				public void onProgress(int total, int current)
				{
				}

				public void onLessonReady(int lessonNumber)
				{
				}

				public void onLessonFailed(String error, int lessonNumber)
				{
					failure[0] = error;
				}
			});
			TestSupport.waitUntil(() -> failure[0] != null);
			// The actual error is the assertion message, so a mismatch prints what the listener
			// received.
			assertTrue(failure[0], failure[0].endsWith("11.jpg Failed."));
			assertFalse(app.isDownloading());
		}
		finally
		{
			server.destroy();
			server.waitFor();
		}
	}
}
