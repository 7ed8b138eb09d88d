package com.ralvivex.beginner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.english.common.ads.AdHelper;
import app.util.BillingHelper;
import app.audio.lesson.EventLogger;

import com.ralvivex.beginner.R;

/**
 * Menu screen: each handler logs its choice, opens the target screen or an external app, then
 * finishes the menu.
 */
public class MenuActivity extends AppCompatActivity
{
	public AdHelper adHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_view);	
		
		// startActivityWhenReady relies on this helper, so it must exist before any menu button
		// can be pressed.
		adHelper = new AdHelper(this, this);	
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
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
        super.onActivityResult(requestCode, resultCode, data);  	
    }
    
    public final void refresh()
    {
    	// Nothing to refresh on this screen.
    }
	
	
    /**
     * Called when the 'Bookmark'. button is pressed.
     */
    public void OnBookmark(View view)
    {
    	EventLogger.logEvent(getApplication(), "Menu 'Bookmark' Selected", toString());
    	
    	
		Intent intent = new Intent(MenuActivity.this, BookmarkActivity.class);
        startActivityWhenReady(intent);
        finish();
    }    
    
    
    
    /**
     * Called when the 'Recommended App' button is pressed.
     */
    public void OnRecommended(View view)
    {
    	EventLogger.logEvent(getApplication(), "Menu 'Recommended Apps' Selected", toString());

    	
		Intent intent = new Intent(MenuActivity.this, RecommendedAppsActivity.class);
        startActivityWhenReady(intent);
        finish();
    }
    
    
    /**
     * Called when the 'Contact Us' button is pressed.
     */
    public void OnContact(View view)
    {
    	EventLogger.logEvent(getApplication(), "Menu 'Contact Us' Selected", toString());
    	
    	
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "contact@learning.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, "Send email..."));	
		
		finish();
	
    }
    
    
    
    /**
     * Called when the 'INSTRUCTION'. button is pressed.
     */
    public void OnInstructions(View view)
    {
    	EventLogger.logEvent(getApplication(), "Menu 'Instructions' Selected", toString());
    	
    	Boolean resourceExists = false;
    	
    	SharedPreferences prefs = getSharedPreferences("Splash", MODE_PRIVATE); 
        // Only a stored value of 1 counts as downloaded. A missing key reads as 0 and leads to
        // SplashActivity.
        int downloadFlag = prefs.getInt("Downloaded", 0);   

        // Play the instructions directly once the resources are downloaded.
        if( downloadFlag == 1 ) 
        {
        	resourceExists = true;
        	
	        Intent intent = new Intent(MenuActivity.this, VideoActivity.class);
	        startActivity(intent);
        }
        
        // Exactly one of the two screens starts, because resourceExists is set only in the branch
        // above.
        if (!resourceExists)
        {
	        //Initialize the local Splash storage
		    SharedPreferences localdata = getSharedPreferences("Splash", MODE_PRIVATE); 
		    SharedPreferences.Editor localeditor = localdata.edit();
		
		    // Reset "Skipped" to 0 before SplashActivity opens. apply() writes to disk later but
		    // updates the in-memory preferences at once, so the next screen reads 0.
		    localeditor.putInt("Skipped", 0);
		    localeditor.apply();
	        
			Intent intent = new Intent(MenuActivity.this, SplashActivity.class);
	        intent.putExtra("Launching", false);
	        startActivity(intent);
        }
        
        finish();
    }
    
    
    
    /**
     * Called when the 'REMOVE_ADS'. button is pressed.
     */
    public void OnRemoveAds(View view)
    {
    	EventLogger.logEvent(getApplication(), "Menu 'Remove Ads' Selected", toString());
    	
    	
		Intent intent = new Intent(MenuActivity.this, PurchaseActivity.class);
        startActivityWhenReady(intent);
        finish();
    }    
    
    
    
	/**
	 * Called when the visit button is pressed. Invoke website via a browser.
	 * @param view Button pressed.
	 */
	public void OnVisit(View view)
	{
    	EventLogger.logEvent(getApplication(), "Menu 'Visit Website' Selected", toString());
    	
    	
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.learning.example"));
		startActivity(i);    
		
		finish();
	}
    
    
	/**
	 * Share.
	 * @param view Button pressed.
	 */
	public void OnShare(View view)
	{
    	EventLogger.logEvent(getApplication(), "Menu 'Share App' Selected", toString());
    	
    	
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.ralvivex.beginner");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Beginner));

		startActivity(Intent.createChooser(share, getString(R.string.share_title)));
		
		finish();
	}    
	
	
	/**
	 * close the Menu.
	 * 
	 */
	public void OnClose(View view)
	{
		finish();
	}     
	
	
	/**
	 * Start an activity but wait for the ad to finish if one is pending.
	 * @param intent Indented activity.
	 */
	public void startActivityWhenReady(final Intent intent)
	{
		// Mask 5 tests bits 0 and 2 (1 | 4). If either cached flag is set, the target starts at
		// once; otherwise it starts only when the ad helper runs the callback.
		if ((BillingHelper.getCachedPurchaseFlags() & 5) != 0)
		{
			startActivity(intent);
			finish();
		}
		else
		{
			adHelper.runAfterAd(new Runnable()
			{
				@Override
				public void run()
				{
					startActivity(intent);
					finish();
				}
			});
		}
	}
}
