package app.english.common.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial ad before an action when one has loaded; the action runs when the ad
 * closes, or at once when no ad is ready.
 */
public class AdHelper {

    public final Activity activity;
    public final InterstitialAd interstitialAd;
    public Runnable pendingAction;

    public AdHelper(Activity activity, Context context) {
        this.activity = activity;
        interstitialAd = new InterstitialAd(context);
        // Google's published test unit for interstitials.
        interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Runnable action = pendingAction;
                pendingAction = null;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (action != null) {
                    action.run();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void runAfterAd(Runnable action) {
        if (interstitialAd.isLoaded() && !activity.isFinishing()) {
            pendingAction = action;
            interstitialAd.show();
        } else {
            action.run();
        }
    }
}
