/*
 * Checks each menu entry's target, the recommended apps list with its store and browser fallback,
 * the remove-ads screen's prices and owned state, and how the banner and the ad gate follow the
 * purchase. Each test starts with BillingHelper's static purchase flags cleared and the microphone
 * permission granted, so home opens no permission screen and no purchase is assumed. The pick
 * helper reuses one home activity per test, opens a fresh menu for each entry and returns the
 * intent that menu started.
 */
package com.ralvivex.beginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.ralvivex.beginner.activity.BookmarkActivity;
import com.ralvivex.beginner.activity.MainActivity;
import com.ralvivex.beginner.activity.MenuActivity;
import com.ralvivex.beginner.activity.PurchaseActivity;
import com.ralvivex.beginner.activity.RecommendedAppsActivity;
import com.ralvivex.beginner.activity.SplashActivity;

import app.util.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The menu's entries, recommended apps, the remove-ads screen and the ad gate. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * JUnit builds a new instance of this class for each test and Robolectric a new application,
	 * so both fields belong to a single test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built lazily by pick; the banner test assigns it directly, so later picks use the home built
	 * last.
	 */
	private MainActivity home;

	@Before
	public void setUp()
	{
		// The flags are static, so they are zeroed to start each test with nothing owned.
		BillingHelper.purchaseFlags = 0;
		// The user has answered the microphone prompt, so home starts no permission screen.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** Opens home (once), presses its menu button, picks the entry and returns what the menu started. */
	private Intent pick(String entry)
	{
		if (home == null)
		{
			home = TestSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
		}
		home.findViewById(R.id.ll_actionbar_left_button).performClick();
		MenuActivity menu = TestSupport.follow(home, MenuActivity.class);
		ArrayList<View> found = new ArrayList<>();
		// Finds the entry by its visible text anywhere in the menu's view tree; the count check
		// makes a missing or repeated label fail with the entry as message.
		menu.getWindow().getDecorView().findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(entry, 1, found.size());
		found.get(0).performClick();
		TestSupport.idle();
		// Each entry, Close included, finishes the menu.
		assertTrue(entry + " leaves the menu", menu.isFinishing());
		// Null when the entry started nothing, as for Close.
		return shadowOf(menu).getNextStartedActivity();
	}

	private static String screen(Intent intent)
	{
		return intent.getComponent().getClassName();
	}

	@Test
	public void menuEntriesOpenTheirScreensAndApps()
	{
		assertEquals(BookmarkActivity.class.getName(), screen(pick("Bookmarks")));
		assertEquals(RecommendedAppsActivity.class.getName(), screen(pick("Recommended Apps")));
		assertEquals(PurchaseActivity.class.getName(), screen(pick("Remove Ads")));

		Intent chooser = pick("Contact Us");
		// Contact Us wraps the mail intent in a chooser, carried in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getScheme());
		// The scheme-specific part of a mailto URI is the address itself.
		assertEquals("contact@learning.example", mail.getData().getSchemeSpecificPart());

		// Not downloaded yet: the splash offers the video again, as opened from the menu.
		app.getSharedPreferences("Splash", 0).edit().putInt("Skipped", 1).commit();
		Intent instructions = pick("Instructions");
		assertEquals(SplashActivity.class.getName(), screen(instructions));
		assertFalse(instructions.getBooleanExtra("Launching", true));
		// The default -1 separates a missing key from the 0 that reopening the splash writes.
		assertEquals(0, app.getSharedPreferences("Splash", 0).getInt("Skipped", -1));

		Intent visit = pick("Visit Website");
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.learning.example", visit.getDataString());

		// Share is also wrapped in a chooser, and its text is the store page for this app's
		// package.
		Intent share = pick("Share").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.ralvivex.beginner",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// Close finishes the menu without starting anything.
		assertNull(pick("Close"));
	}

	@Test
	public void recommendedAppsListAndOpenTheStorePage()
	{
		RecommendedAppsActivity apps = TestSupport.open(RecommendedAppsActivity.class, pick("Recommended Apps"));
		ListView list = apps.findViewById(R.id.lv_apps);
		// populateItems lays the list out so its child views exist; three of them are built.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("English Words", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_title)).getText().toString());

		// Item 1 first opens the market: link, since nothing checks yet whether an intent
		// resolves.
		shadowOf(list).performItemClick(1);
		assertEquals("market://details?id=example.learning.words", shadowOf(apps).getNextStartedActivity().getDataString());

		// A phone without a store app: the store's web page opens in the browser instead.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=example.learning.words"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With activity checking on, an intent nothing resolves cannot start, so the market link
		// fails and the app falls back to the web address registered for the browser.
		shadowOf(app).checkActivities(true);
		shadowOf(list).performItemClick(1);
		assertEquals(web.getDataString(), shadowOf(apps).getNextStartedActivity().getDataString());
	}

	@Test
	public void removeAdsShowsPricesUnpaidAndPurchasedOnceOwned()
	{
		// The returned billing object decides which items the store reports as owned.
		BillingServiceStandIn billing = TestSupport.registerBilling();
		PurchaseActivity shop = TestSupport.open(PurchaseActivity.class, pick("Remove Ads"));
		assertEquals("$0.99", ((TextView) shop.findViewById(R.id.ui_price)).getText().toString());
		assertEquals("$1.99", ((TextView) shop.findViewById(R.id.ui_price1)).getText().toString());
		assertEquals("$2.99", ((TextView) shop.findViewById(R.id.ui_price3)).getText().toString());

		// The store completes no buy here: nothing opens and nothing becomes owned.
		shop.findViewById(R.id.ui_btn_purchase).performClick();
		TestSupport.idle();
		// No started screen and an unchanged price show the purchase tap had no effect.
		assertNull(shadowOf(shop).getNextStartedActivity());
		assertEquals("$0.99", ((TextView) shop.findViewById(R.id.ui_price)).getText().toString());

		// Owning the first and third items and reopening through the menu makes those two read
		// Purchased and hides the image by the first, while the second keeps its price.
		billing.setOwned(BillingHelper.SKU_FIRST);
		billing.setOwned(BillingHelper.SKU_THIRD);
		shop = TestSupport.open(PurchaseActivity.class, pick("Remove Ads"));
		assertEquals("Purchased", ((TextView) shop.findViewById(R.id.ui_price)).getText().toString());
		assertEquals(View.GONE, shop.findViewById(R.id.imageView1).getVisibility());
		assertEquals("$1.99", ((TextView) shop.findViewById(R.id.ui_price1)).getText().toString());
		assertEquals("Purchased", ((TextView) shop.findViewById(R.id.ui_price3)).getText().toString());
	}

	@Test
	public void bannerAndAdGateFollowTheRemoveAdsPurchase()
	{
		BillingServiceStandIn billing = TestSupport.registerBilling();
		// Pass 0 runs with nothing owned; pass 1 runs after the first item was marked owned at the
		// end of pass 0.
		for (int owned = 0; owned < 2; owned++)
		{
			home = TestSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
			assertEquals(owned == 0 ? View.VISIBLE : View.GONE, home.findViewById(R.id.adView).getVisibility());
			// Owning SKU_FIRST sets the flags to 4, so owned * 4 expects 0 on the first pass and 4
			// on the second.
			assertEquals(owned * 4, BillingHelper.getPurchaseFlags());
			// No interstitial ever fills, so the level opens at once either way.
			home.findViewById(R.id.icll_basic).performClick();
			TestSupport.idle();
			// The level screen is started for a result, so it is read from the for-result record.
			assertEquals("com.ralvivex.beginner.activity.LessonsListActivity",
					screen(shadowOf(home).getNextStartedActivityForResult().intent));
			// A new home is built at the top of the next pass, so it reads the changed ownership.
			billing.setOwned(BillingHelper.SKU_FIRST);
		}
		// The menu's own gate: with ads removed its screens open directly.
		assertEquals(BookmarkActivity.class.getName(), screen(pick("Bookmarks")));
	}
}
