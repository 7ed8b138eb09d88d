/*
 * Counts down calls toward showing a prompt that asks the user to rate the app, and stores the
 * user's answer in shared preferences. Each call to checkRateDialog reads "rate_countdown" through
 * Prefs and then does one of three things: it sets up the countdown, it decrements it, or, when
 * the value is 1, it shows a three-button dialog. The dialog's buttons either stop the prompt for
 * good or push it back, and each choice is logged through EventLogger.
 */
package app.audio.lesson;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.util.Prefs;

import com.ralvivex.beginner.R;

public class RateDialog {

    // The countdown drops by one per call; the prompt is shown when it reaches 1, and 0 disables it.
    public static void checkRateDialog(final Application application, final Context context) {
        // The default of -1 means nothing is stored yet. The first call stores 60, so the dialog
        // appears on the 60th call after that: calls reading 60 down to 2 store 59 down to 1, and
        // the next call reads 1.
        int milestone = Prefs.getInt(context, "rate_countdown", -1);
        if (milestone < 0) {
            milestone = 60;
        } else if (milestone == 1) {
            EventLogger.logEvent(application, "Show Rate Dialog", "");
            // The context must be an Activity, or the cast throws ClassCastException. While the
            // activity is finishing, no dialog is shown, but the countdown is still reset to 80
            // below.
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context, R.style.MyDialogStyle).setMessage(R.string.rate_app_01).setPositiveButton(R.string.rate_app_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Prefs.putInt(context, "rate_countdown", 0);
                        EventLogger.logEvent(application, "Rate App", "Yes");
                        try {
                            // The market: URI targets an installed store app. When no activity can
                            // handle it, the catch opens the same page through the web URL
                            // instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvivex.beginner")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvivex.beginner")));
                        }
                    }
                }).setNeutralButton(R.string.rate_app_04, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EventLogger.logEvent(application, "Rate App", "Later");
                        // "Later" stores 80, the same value that was already written right after
                        // show(), so this choice only adds the log event.
                        Prefs.putInt(context, "rate_countdown", 80);
                    }
                }).setNegativeButton(R.string.rate_app_03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EventLogger.logEvent(application, "Rate App", "No");
                        Prefs.putInt(context, "rate_countdown", 0);
                    }
                }).show();
            }
            // show() returns at once, so 80 is stored before the user answers. Dismissing the
            // dialog without pressing a button leaves 80, and "Yes" or "No" later overwrite it
            // with 0.
            milestone = 80;
        } else {
            // A stored 0 is left untouched, so the prompt never returns once it has been accepted
            // or declined.
            if (milestone > 0) {
                Prefs.putInt(context, "rate_countdown", milestone - 1);
            }
            return;
        }
        Prefs.putInt(context, "rate_countdown", milestone);
    }
}
