package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.audio.lesson.DatabaseHelper;

import com.android.vending.billing.BillingServiceStandIn;
import com.ralvivex.beginner.activity.LessonsListActivity;
import com.ralvivex.beginner.activity.MainActivity;
import com.ralvivex.beginner.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the host's part (media durations, billing binder, media server) and screen hops. */
public final class TestSupport
{
	private TestSupport()
	{
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and resumes the screen that an intent names, as Android would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from, intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/**
	 * Lets time pass (50 ms steps of the device clock, which background loopers such as Picasso's
	 * wait on, and of real time for threads) until the condition holds, at most 15 s.
	 */
	public static void waitUntil(BooleanSupplier condition)
	{
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the app from its launch intent as a new user, skips the instruction video, returns home. */
	public static MainActivity home()
	{
		// A new process has no database helper yet (statics outlive a test here).
		DatabaseHelper.singleton = null;
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = open(SplashActivity.class, launch);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		MainActivity main = follow(splash, MainActivity.class);
		// The system's permission screen (no component) is not followed.
		assertNull(shadowOf(main).getNextStartedActivity().getComponent());
		return main;
	}

	/** A user's tap: only a shown, enabled view can be tapped. */
	public static void tap(View view)
	{
		assertTrue("not shown: " + view, view.isShown());
		assertTrue("not enabled: " + view, view.isEnabled());
		view.performClick();
		idle();
	}

	/** Android hands the result of {@code child}, which has finished, to the screen that started it. */
	public static void returnTo(Activity parent, Activity child)
	{
		assertTrue(child + " has not finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Home screen, then the first level card: level 1's lesson list. */
	public static LessonsListActivity levelOne()
	{
		return LessonsListTest.levelOne(home());
	}

	/** Taps a part (start, sessions, quiz, final check) of lesson 1's row, expanding the row first. */
	public static void tapLessonOnePart(LessonsListActivity list, int partId)
	{
		if (!list.listView.getChildAt(1).findViewById(partId).isShown())
		{
			tap(list.listView.getChildAt(1).findViewById(R.id.ll_normal_pane));
		}
		tap(list.listView.getChildAt(1).findViewById(partId));
	}

	/** The device tells every media source's duration, as a phone's media player would. */
	public static void giveMediaDurations(int millis)
	{
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** Registers the billing stand-in for the app's bind intent, as a phone with the Play Store has it. */
	public static BillingServiceStandIn registerBilling()
	{
		BillingServiceStandIn billing = new BillingServiceStandIn();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	/** Starts the lesson media server stand-in where the lessons.server setting points. */
	public static Process startMediaServer() throws IOException, InterruptedException
	{
		URI server = URI.create(System.getProperty("lessons.server"));
		Process process = new ProcessBuilder("bash", "stubs/lesson-media-server.sh", String.valueOf(server.getPort()))
				.redirectOutput(new File("target/lesson-media-server.log")).redirectErrorStream(true).start();
		for (int i = 0; i < 100; i++)
		{
			try (Socket socket = new Socket(server.getHost(), server.getPort()))
			{
				return process;
			}
			catch (IOException notYet)
			{
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IOException("lesson media server did not start");
	}
}
