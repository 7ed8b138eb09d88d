package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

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
