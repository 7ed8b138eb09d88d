/*
 * Base class for the app's screens, handling billing, ads and a custom action bar. It binds to the
 * Play in-app billing service in onCreate and unbinds in onDestroy. When the service connects, it
 * queries purchases and, on the main-thread handler, either hides the banner ad or shows it and
 * passes a purchase intent to PurchaseDialogHelper. It also sets the action bar's buttons and
 * title, initialises Mobile Ads on a worker thread, and routes launches through adHelper.
 * Subclasses override the action-bar click hooks, and toString supplies the label used in event
 * logs.
 */
package com.ralvivex.beginner.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.english.common.ads.AdHelper;
import app.audio.lesson.EventLogger;
import app.audio.lesson.PurchaseDialogHelper;
import app.audio.lesson.RateDialog;
import app.util.BillingHelper;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralvivex.beginner.R;

import java.util.Hashtable;

public abstract class ActionbarBaseActivity extends AppCompatActivity implements BillingHelper.BillingListener
{

	public AdHelper adHelper;
	public IInAppBillingService billingService;
	/**
	 * getClass runs on the finished instance, so this holds the runtime subclass name; toString
	 * returns it.
	 */
	public final String className = getClass().getName();
	/**
	 * Created while the activity is being built, so posted work runs on that thread's looper.
	 */
	public Handler handler = new Handler();

	/**
	 * Only when no bit of 5 is set in the purchase flags, and the request code is neither 262 nor
	 * 263, is the launch deferred through adHelper.runAfterAd. Otherwise it starts at once.
	 * BookmarkActivity launches quizzes with 262, so they are never deferred.
	 */
	public void startActivityWithAd(Intent intent, int requestCode)
	{
		// an ad is shown first unless a purchase has removed ads
		if ((BillingHelper.getPurchaseFlags() & 5) == 0 && requestCode != 262 &&
				requestCode != 263)
		{
			adHelper.runAfterAd(() -> startActivityForResult(intent, requestCode));
		}
		else
		{
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Reads the field rather than the parameter; both hold the same binder because
	 * onServiceConnected assigns the field first. The purchase query runs synchronously before the
	 * result is handed on.
	 */
	public void onBillingServiceConnected(IInAppBillingService billingService)
	{
		Hashtable<String, BillingHelper> purchases = BillingHelper.queryPurchases(this, this.billingService, this);
		onPurchasesLoaded(purchases);
	}

	public void setActionBarTitle(String title)
	{
        TextView titleView = findViewById(R.id.tv_actionbar_title);
		if (titleView != null)
		{
			titleView.setText(title);
			titleView.setTextColor(Color.parseColor("#2c2d32"));
		}
	}

	@Override
	public void onBillingUpdated()
	{

	}

	@Override
	public void onPurchasesLoaded(final Hashtable<String, BillingHelper> purchases)
	{
		// Posted to the handler, so the view changes run on the handler's thread whatever thread
		// delivered the purchases.
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				int flags = BillingHelper.getPurchaseFlags(purchases);

				// Uses the same mask of 5 as startActivityWithAd, so the banner ad and the launch
				// delay follow the same purchase test.
				if ((flags & 5) != 0)
				{

					hideAdSafely(ActionbarBaseActivity.this);
				}
				else
				{

					showAdSafely(ActionbarBaseActivity.this);

					Intent intent = new Intent(ActionbarBaseActivity.this,
							PurchaseActivity.class);

					PurchaseDialogHelper.showPurchaseDialog(getApplication(), ActionbarBaseActivity.this, intent);
				}
			}
		});
	}

	/**
	 * Hiding uses INVISIBLE, which keeps the button's layout space. Missing views are skipped, so
	 * layouts without this action bar are unaffected.
	 */
	public void setLeftButtonVisible(boolean visible)
	{
        LinearLayout btn = findViewById(R.id.ll_actionbar_left_button);
        ImageView icon = findViewById(R.id.iv_actionbar_left_button);
		if (visible)
		{
			if (btn != null)
			{
				btn.setVisibility(View.VISIBLE);
			}
			if (icon == null)
			{
				return;
			}
			icon.setVisibility(View.VISIBLE);
			return;
		}
		if (btn != null)
		{
			btn.setVisibility(View.INVISIBLE);
		}
		if (icon == null)
		{
			return;
		}
		icon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Mirrors setLeftButtonVisible for the right-hand button and icon.
	 */
	public void setRightButtonVisible(boolean visible)
	{
        LinearLayout btn = findViewById(R.id.ll_actionbar_right_button);
        ImageView icon = findViewById(R.id.iv_actionbar_right_button);
		if (visible)
		{
			if (btn != null)
			{
				btn.setVisibility(View.VISIBLE);
			}
			if (icon == null)
			{
				return;
			}
			icon.setVisibility(View.VISIBLE);
			return;
		}
		if (btn != null)
		{
			btn.setVisibility(View.INVISIBLE);
		}
		if (icon == null)
		{
			return;
		}
		icon.setVisibility(View.INVISIBLE);
	}

	public void setLeftButtonIcon(int resId)
	{
        ImageView icon = findViewById(R.id.iv_actionbar_left_button);
		if (icon != null)
		{
			icon.setImageResource(resId);
		}
	}

	public void setRightButtonIcon(int resId)
	{
        ImageView icon = findViewById(R.id.iv_actionbar_right_button);
		if (icon != null)
		{
			icon.setImageResource(resId);
		}
	}

	public void onActionBarLeftButtonClicked(View target)
	{
		// Logs the press under this screen's toString label. Subclasses call this and then act, as
		// BookmarkActivity does.
		EventLogger.logEvent(getApplication(), "Back Pressed", toString());
	}

	public void onActionBarRightButtonClicked(View target)
	{

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
		adHelper = new AdHelper(this, this);
		// This runs inside super.onCreate. A subclass that calls setContentView afterwards, as
		// BookmarkActivity does, has no action-bar views yet, so these calls change nothing.
		// BookmarkActivity sets its buttons again in onResume.
		setupActionBar();
		// Initialisation runs on a new thread, and its completion callback does nothing.
		new Thread(() -> MobileAds.initialize(this, initializationStatus -> {

		})).start();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unbindService(billingConnection);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The rate dialog check runs every time the activity becomes visible.
		RateDialog.checkRateDialog(getApplication(), this);
	}

	public final void setupActionBar()
	{
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		setLeftButtonIcon(R.drawable.ic_hamburger);
		setRightButtonIcon(R.drawable.ic_menu_bookmark_off);
	}

	public ServiceConnection billingConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Called on the main thread. The stored binder is then used to query purchases.
			billingService = IInAppBillingService.Stub.asInterface(service);
			onBillingServiceConnected(billingService);
		}
	};

	public final void hideAdView()
	{
        AdView adView = findViewById(R.id.adView);
		if (adView != null)
		{
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public String toString()
	{
		return className;
	}

	public void onRefreshRequested()
	{

	}

	/**
	 * Each call sends a new ad request; a layout without an adView is left alone.
	 */
	public final void showAdView()
	{
        AdView adView = findViewById(R.id.adView);
		if (adView == null)
		{
			return;
		}
		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public static void hideAdSafely(ActionbarBaseActivity activity)
	{
		activity.hideAdView();
	}

	public static void showAdSafely(ActionbarBaseActivity activity)
	{
		activity.showAdView();
	}
}
