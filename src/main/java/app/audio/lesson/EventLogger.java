/*
 * Sends analytics events through the instance exposed by the app's own Application subclass, so
 * passing another Application type throws ClassCastException. logScreenView logs VIEW_ITEM with
 * category "screen" and the screen name, and logEvent logs a named event with an "Action"
 * parameter.
 */
package app.audio.lesson;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvivex.beginner.EngLearningBeginnerApp;

public class EventLogger {
    public static void logScreenView(Application app, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);

        ((EngLearningBeginnerApp) app).getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void logEvent(Application app, String eventName, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("Action", action);
        ((EngLearningBeginnerApp) app).getAnalytics().logEvent(eventName, bundle);
    }
}
