/*
 * The home screen counts down two prompt counters each time it starts, and a counter that comes
 * due shows a dialog. These tests check both the countdowns and the dialogs. The answer helper
 * sets a counter to 1, opens the home screen and checks the latest dialog's message. It then
 * clicks one of the three buttons and returns the intent that the click started, or null. Before
 * each test the static billing flags are reset and the microphone is granted.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivex.beginner.activity.MainActivity;
import com.ralvivex.beginner.activity.PurchaseActivity;

import app.util.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate and purchase prompts, counted down on each screen start, and their three answers. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The two counters live in separate stores: the rate countdown in the file named EngListening,
	 * the purchase countdown in the default preferences.
	 */
	private final SharedPreferences rate = app.getSharedPreferences("EngListening", Context.MODE_PRIVATE);
	private final SharedPreferences purchase = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp()
	{
		// The field is static and outlives a test, so a purchase flagged in one test would
		// otherwise carry into the next.
		BillingHelper.purchaseFlags = 0;
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	private MainActivity home()
	{
		return TestSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
	}

	/** Brings the prompt due (countdown 1), answers it and returns what the answer started. */
	private Intent answer(SharedPreferences prefs, String key, int button, int stored, String message)
	{
		// The counter is written with commit so it is on disk before the screen reads it; a
		// countdown of 1 makes this start the one that shows the prompt.
		prefs.edit().putInt(key, 1).commit();
		MainActivity home = home();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Showing the prompt rewinds the counter to 80 before any button is pressed, so the stored
		// value after the click comes from the answer alone.
		assertEquals("shown: the countdown restarts", 80, prefs.getInt(key, -1));
		dialog.getButton(button).performClick();
		TestSupport.idle();
		assertEquals(stored, prefs.getInt(key, -1));
		// The result is null when the answer only stored a value and opened no screen.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void ratePromptAnswers()
	{
		String message = app.getString(R.string.rate_app_01);
		// Neutral keeps the rewound 80 (ask again later), negative stores 0 (never again), and
		// positive also stores 0 and opens the store page.
		assertNull(answer(rate, "rate_countdown", DialogInterface.BUTTON_NEUTRAL, 80, message));
		assertNull(answer(rate, "rate_countdown", DialogInterface.BUTTON_NEGATIVE, 0, message));
		assertEquals("market://details?id=com.ralvivex.beginner",
				answer(rate, "rate_countdown", DialogInterface.BUTTON_POSITIVE, 0, message).getDataString());
	}

	@Test
	public void purchasePromptAnswers()
	{
		String message = app.getString(R.string.purchase_app_01);
		assertNull(answer(purchase, "purchase_countdown", DialogInterface.BUTTON_NEUTRAL, 80, message));
		assertNull(answer(purchase, "purchase_countdown", DialogInterface.BUTTON_NEGATIVE, 0, message));
		// For the purchase prompt, the positive answer opens the purchase screen by component
		// rather than by a data URI.
		assertEquals(PurchaseActivity.class.getName(), answer(purchase, "purchase_countdown",
				DialogInterface.BUTTON_POSITIVE, 0, message).getComponent().getClassName());
	}

	@Test
	public void countdownsSeedCountDownAndStopAtZero()
	{
		// On a first start the counters are seeded at 60 (rate) and 80 (purchase).
		home();
		assertEquals(60, rate.getInt("rate_countdown", -1));
		assertEquals(80, purchase.getInt("purchase_countdown", -1));
		// Each later start takes one off each counter, and no dialog shows while both are above
		// due.
		home();
		assertEquals(59, rate.getInt("rate_countdown", -1));
		assertEquals(79, purchase.getInt("purchase_countdown", -1));
		assertNull(ShadowDialog.getLatestDialog());

		rate.edit().putInt("rate_countdown", 0).commit();
		purchase.edit().putInt("purchase_countdown", 0).commit();
		// A counter at 0 stays at 0 and brings no prompt, so 0 means the prompt is switched off.
		home();
		assertEquals(0, rate.getInt("rate_countdown", -1));
		assertEquals(0, purchase.getInt("purchase_countdown", -1));
		assertNull(ShadowDialog.getLatestDialog());

		// With ads removed the purchase prompt is not counted at all.
		TestSupport.registerBilling().setOwned(BillingHelper.SKU_FIRST);
		purchase.edit().putInt("purchase_countdown", 1).commit();
		// With the first item owned, the purchase counter stays at 1, where it would otherwise
		// have come due.
		home();
		assertEquals(1, purchase.getInt("purchase_countdown", -1));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
