/*
 * Tests the instruction video's two paths: a skipped download resumed from the menu, fetched from
 * a local media server process and then played in an aspect-kept box, and a download that fails on
 * first launch with no server started. State passes between screens through the "Splash" shared
 * preferences, whose "Skipped" and "Downloaded" flags decide whether the Instructions entry
 * reopens the splash or goes straight to the player. The server process is destroyed and awaited
 * in a finally block, so it ends even when an assertion fails.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.StorageUtil;

import com.ralvivex.beginner.activity.MainActivity;
import com.ralvivex.beginner.activity.MenuActivity;
import com.ralvivex.beginner.activity.SplashActivity;
import com.ralvivex.beginner.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The instruction video, downloaded from the splash and played from Menu > Instructions. */
@RunWith(RobolectricTestRunner.class)
public class InstructionVideoTest
{
	@Test
	public void instructionsOfferTheDownloadUntilDoneThenPlayTheVideo() throws Exception
	{
		// Set before any activity is built, so every screen in the test sees storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Process server = TestSupport.startMediaServer();
		try
		{
			MainActivity main = TestSupport.home();
			SharedPreferences splashPrefs = main.getSharedPreferences("Splash", Activity.MODE_PRIVATE);
			// Reaching home leaves Skipped at 1, the state that makes Instructions reopen the
			// splash instead of the player.
			assertEquals(1, splashPrefs.getInt("Skipped", 0));

			// Skipped, not downloaded: Instructions reopens the splash, not as the launch.
			Intent intent = shadowOf(instructions(main)).getNextStartedActivity();
			assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
			// The default true makes the check fail when the extra is missing, so the splash must
			// be told explicitly that it is not the launch.
			assertFalse(intent.getBooleanExtra("Launching", true));
			SplashActivity splash = TestSupport.open(SplashActivity.class, intent);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The download completes asynchronously, so the test polls the preference until it
			// reads 1.
			TestSupport.waitUntil(() -> splashPrefs.getInt("Downloaded", 0) == 1);
			File video = new File(StorageUtil.getDownloadDir(main) + "/instruction.mp4");
			// An equal byte length to the file under stubs/lesson-media shows that the whole video
			// arrived.
			assertEquals(new File("stubs/lesson-media/video/instruction.mp4").length(), video.length());
			VideoActivity player = TestSupport.follow(splash, VideoActivity.class);
			// The player is pointed at the downloaded file on disk.
			assertEquals(video.getPath(), shadowOf(player.videoView).getVideoPath());
			// A 1920x1080 video takes the largest 16:9 box of the size its parent offers.
			shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer()
			{
				@Override
				public int getVideoWidth()
				{
					return 1920;
				}

				@Override
				public int getVideoHeight()
				{
					return 1080;
				}
			});
			// With exactly 960x720 offered, width is the limit: 960 wide gives 960 * 1080 / 1920 =
			// 540 high, which fits under 720, while 720 high would need 1280 wide.
			player.videoView.measure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY));
			assertEquals(960, player.videoView.getMeasuredWidth());
			assertEquals(540, player.videoView.getMeasuredHeight());

			// Downloaded: Instructions plays it at once.
			assertEquals(VideoActivity.class.getName(),
					shadowOf(instructions(main)).getNextStartedActivity().getComponent().getClassName());
		}
		finally
		{
			// waitFor blocks until the process has actually exited, not just been signalled.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void failedDownloadIsNotRecordedAndTheLaunchGoesOnHome() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent makes the splash act as the app's start, so it shows the offer as on a
		// first launch.
		SplashActivity splash = TestSupport.open(SplashActivity.class, launch);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no server the download fails, and the splash then finishes and starts home, so
		// finishing is the signal to check.
		TestSupport.waitUntil(splash::isFinishing);
		assertEquals(0, app.getSharedPreferences("Splash", Activity.MODE_PRIVATE).getInt("Downloaded", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The next launch offers it again.
		TestSupport.open(SplashActivity.class, launch);
		// A different dialog object that is showing proves the offer was made again, not that the
		// old one is seen.
		assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the menu from the home screen's left button and taps Instructions. */
	private static MenuActivity instructions(MainActivity main)
	{
		main.findViewById(R.id.ll_actionbar_left_button).performClick();
		MenuActivity menu = TestSupport.follow(main, MenuActivity.class);
		// Entries are found by position: the fourth child of the first child under the menu's
		// content root; the text assertion below guards that layout.
		ViewGroup entries = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		TextView entry = (TextView) ((ViewGroup) entries.getChildAt(0)).getChildAt(3);
		assertEquals("Instructions", entry.getText().toString());
		entry.performClick();
		TestSupport.idle();
		// The menu is returned instead of the started screen, so callers read the intent it
		// started from its shadow.
		return menu;
	}
}
