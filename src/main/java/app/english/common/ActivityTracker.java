/*
 * Counts started activities and remembers the resumed one through the activity lifecycle
 * callbacks. Each start adds one to the count and each stop takes one away. Resuming an activity
 * makes it current, and pausing clears it only when it is still the current one.
 */
package app.english.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: how many are started and which one is in front.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Rises in onActivityStarted and falls in onActivityStopped; for example, two starts and one
     * stop leave 1.
     */
    public int startedCount;
    public Activity currentActivity;

    /**
     * Resets both fields to their empty state: no started activities and none in front.
     */
    public void initialize() {
        startedCount = 0;
        currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Cleared here so no paused activity is held.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Only the paused activity itself is cleared, so a different activity already recorded as
        // current stays.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
