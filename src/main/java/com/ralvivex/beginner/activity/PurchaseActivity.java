/*
 * Runs the "Remove Ads" screen: it binds to the Play Store in-app billing service, shows three
 * purchase buttons whose prices come from BillingHelper, and starts a purchase when one is tapped.
 * Binding starts in onCreate, and the connection callback stores the service in the shared
 * billingService field before asking BillingHelper for prices. Those prices reach updatePrices
 * through onPricesLoaded, which posts the work to the handler. Each onResume rebuilds the buttons
 * through refresh. Purchase results come back through onActivityResult and are handed to
 * BillingHelper first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.lesson.EventLogger;
import app.util.BillingHelper;

import com.android.vending.billing.IInAppBillingService;
import com.ralvivex.beginner.R;

import java.util.Hashtable;

public class PurchaseActivity extends AppCompatActivity implements BillingHelper.BillingListener
{
	/**
	 * Set for one second after a tap so that a quick second tap cannot start a second purchase
	 * flow.
	 */
	public boolean purchaseInProgress = false;	

    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);

		// An explicit package is set because Android rejects implicit intents in bindService; the
		// result arrives later in serviceConnection.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);   
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unbindService(serviceConnection);
	}
	
	
	/**
	 * Refresh the view.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();

		refresh();
	}
	
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// BillingHelper gets the first chance at the result; the superclass sees it only when
    	// BillingHelper returns false.
    	if (!BillingHelper.handleActivityResult(this, requestCode, resultCode, data, billingService))
    	{
            super.onActivityResult(requestCode, resultCode, data);
    	}
    }     
    
    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service) 
        {
        	// Stores the connected service in billingService so that purchase, getBillingService
        	// and later price queries can use it.
        	billingService = IInAppBillingService.Stub.asInterface(service);
        	
        	onBillingConnected(billingService);
        }

        public void onServiceDisconnected(ComponentName name) 
        {
        	billingService = null;
        }
    };

    public void onBillingConnected(IInAppBillingService billing)
    {
        // Prices are queried again as soon as the service is ready, because the query in refresh
        // may have run before the connection existed.
        onPricesLoaded(BillingHelper.queryPrices(this, billingService, this));
    }
    
    /**
     * Make a purchase
     * @param purchase
     */
	public void purchase(String purchase)
	{
		BillingHelper.startPurchase(this, billingService, purchase);
	}
	
    /**
     * Null until the service connects and set back to null when it disconnects.
     */
    public IInAppBillingService billingService;

	@Override
	public void onBillingUpdated()
	{

	}
	
	/**
	 * Update prices on main thread.
	 */
	@Override
	public void onPricesLoaded(final Hashtable<String, BillingHelper> prices)
	{
		// The result goes through the handler so that updatePrices touches the views on the thread
		// that owns the handler.
		handler.post(new Runnable()
		{
			public void run()
			{
				updatePrices(prices);
			}
		});
	}
		
	/**
	 * Created while the activity is constructed, so its posted tasks run on that thread's looper.
	 */
	public Handler handler = new Handler();	
    

	
	/**
	 * Refresh the View.
	 */
	public final void refresh()
	{
		EventLogger.logScreenView(getApplication(), "Purchase Screen");
		
		setupActionBar();
		setTitle("Remove Ads");

		RelativeLayout ui_btn_purchase =  ((RelativeLayout)findViewById(R.id.ui_btn_purchase));
		RelativeLayout ui_btn_purchase1 =  ((RelativeLayout)findViewById(R.id.ui_btn_purchase1));
		RelativeLayout ui_btn_purchase3 =  ((RelativeLayout)findViewById(R.id.ui_btn_purchase3));

		// The SKU is kept in each button's tag so that one shared listener can tell which product
		// was tapped.
		ui_btn_purchase.setTag(BillingHelper.SKU_FIRST);
		ui_btn_purchase1.setTag(BillingHelper.SKU_SECOND);
		ui_btn_purchase3.setTag(BillingHelper.SKU_THIRD);

		View.OnClickListener buttonListener = new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	// Example: a tap at 0 ms sets the flag and starts a purchase. A tap at 400 ms
		    	// returns here, and a tap after 1000 ms is accepted again.
		    	if (purchaseInProgress)
		    	{
		    		return;
		    	}
		    	
		    	purchaseInProgress = true;
		    	
		    	new Handler().postDelayed(new Runnable() 
		    	{
		    		@Override
		    		public void run() 
		    		{
		    			purchaseInProgress = false;
		    		}
		    	}, 1000);
		    	
		    	// The tag set above is read back here and passed to BillingHelper.startPurchase
		    	// through purchase.
		    	purchase((String)v.getTag());
		    }
		        };

		ui_btn_purchase.setOnClickListener(buttonListener);
		ui_btn_purchase1.setOnClickListener(buttonListener);
		ui_btn_purchase3.setOnClickListener(buttonListener);

		
		// Runs on every resume, so the labels are refreshed after returning from a purchase;
		// getBillingService may still be null here.
		updatePrices(BillingHelper.queryPrices(this, getBillingService(), this));
	}
	
	/**
	 * Initialize Actionbar
	 */
	public final void setupActionBar()
	{
		// Both action bar buttons are shown: the left one goes back, and the right one opens
		// MenuActivity.
		setLeftButtonVisible(true);
		setRightButtonVisible(true);		
		
		setLeftButtonIcon(R.drawable.ic_toolbar_goback);	
		setRightButtonIcon(R.drawable.ic_hamburger);		
	}
	
	/**
     * Called when the up button is pressed.
     * @param view
     */
    public void onActionBarLeftButtonClicked(View view)
    {
    	onBackPressed();
    	
    	EventLogger.logEvent(getApplication(), "Back Pressed", toString());    	
    }
    
    public void onActionBarRightButtonClicked(View view)
    {    
    	Intent intent = new Intent(PurchaseActivity.this, MenuActivity.class);
        startActivity(intent);
        
    	EventLogger.logEvent(getApplication(), "Hamburger Pressed", toString());    	
    }
    
	public void setTitle(String title)
	{
		TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		// Views are null-checked because this layout may not contain the action bar views.
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}	    
    
	public void setLeftButtonVisible(boolean visible)
	{
		// Hidden buttons become INVISIBLE rather than GONE, so they keep their space in the
		// layout.
		int buttonVisibility = View.INVISIBLE;
		if (visible)
		{
			buttonVisibility = View.VISIBLE;
		}
		
		LinearLayout button = (LinearLayout)findViewById(R.id.ll_actionbar_left_button);
		if (button != null)
		{
			button.setVisibility(buttonVisibility);
		}
		
		ImageView buttonView = (ImageView)findViewById(R.id.iv_actionbar_left_button);
		if (buttonView != null)
		{
			buttonView.setVisibility(buttonVisibility);			
		}
	}	    


	/**
	 * Called whenever the price changes.
	 * 
	 * @param prices
	 */
	public final void updatePrices(Hashtable<String, BillingHelper> prices)
	{		
		// Price labels change only for SKUs present in the table; a missing entry leaves the label
		// as it was.
		if (prices != null)
		{	
			BillingHelper price;
			
			price = prices.get(BillingHelper.SKU_FIRST);
			if (price != null)
			{
				((TextView)findViewById(R.id.ui_price)).setText(price.price);			
			}	
			
			price = prices.get(BillingHelper.SKU_SECOND);
			if (price != null)
			{			
				((TextView)findViewById(R.id.ui_price1)).setText(price.price);
			}
			
			price = prices.get(BillingHelper.SKU_THIRD);
			if (price != null)
			{			
				((TextView)findViewById(R.id.ui_price3)).setText(price.price);
			}				
	
		}
		
		
		// The flags are read even when prices is null, so the purchased markings below still get
		// their chance.
		int flags = BillingHelper.getPurchaseFlags(prices);
		// Bit 0 marks the third button as bought. For example, flags 5 (binary 101) has bits 0 and
		// 2 set, so this block and the next both run.
		if ((flags & 1) == 1)
		{
			((TextView)findViewById(R.id.ui_price3)).setText("Purchased");
			findViewById(R.id.imageView3).setVisibility(View.GONE);
			findViewById(R.id.ui_btn_purchase3).setBackgroundColor(Color.parseColor("#CCCCCC"));
		}			
		
		// Shifting right by two tests bit 2, which marks the first button. For flags 4 only this
		// block runs, and the second button is never marked by either bit.
		if (((flags >> 2) & 1) == 1)
		{
			((TextView)findViewById(R.id.ui_price)).setText("Purchased");
			findViewById(R.id.imageView1).setVisibility(View.GONE);
			findViewById(R.id.ui_btn_purchase).setBackgroundColor(Color.parseColor("#CCCCCC"));
		}				

	}	    

    
	public void setRightButtonVisible(boolean visible)
	{
		int buttonVisibility = View.INVISIBLE;
		if (visible)
		{
			buttonVisibility = View.VISIBLE;
		}
		
		LinearLayout button = (LinearLayout)findViewById(R.id.ll_actionbar_right_button);
		if (button != null)
		{
			button.setVisibility(buttonVisibility);
		}
		
		ImageView buttonView = (ImageView)findViewById(R.id.iv_actionbar_right_button);
		if (buttonView != null)
		{
			buttonView.setVisibility(buttonVisibility);			
		}
	}	    
	
	public void setLeftButtonIcon(int icon)
	{
		ImageView buttonView = (ImageView)findViewById(R.id.iv_actionbar_left_button);
		if (buttonView != null)
		{			
			buttonView.setImageResource(icon);		
		}
	}	   
	
	public void setRightButtonIcon(int icon)
	{
		ImageView buttonView = (ImageView)findViewById(R.id.iv_actionbar_right_button);
		if(buttonView != null)
		{
			buttonView.setImageResource(icon);
		}
	}
	
    public IInAppBillingService getBillingService() {
    	return billingService;
    }	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}	
    
    
    
	    /**
	     * Gives EventLogger a fixed screen name for the back and hamburger events in place of the
	     * default class-and-hash string.
	     */
	    @Override
	    public String toString()
	    {
	    	return "PurchaseActivity";
	    }	
}
