/*
 * Shows a purchase prompt on a countdown stored in default SharedPreferences under
 * "purchase_countdown", with one step per call. A missing value, read as -1, starts the countdown
 * at 80. Values above 1 drop by one, and 1 shows the dialog and resets to 80. 0 matches no branch,
 * so after Yes or No the dialog never returns. Traced: the first call writes 80, the 80th call
 * leaves 1, and the 81st call shows the dialog.
 */
package app.audio.lesson;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvivex.beginner.R;

public class PurchaseDialogHelper {
    public static void showPurchaseDialog(final Application app, final Context context, final Intent intent){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int countdown = prefs.getInt("purchase_countdown", -1); /* default is minus 1 */
        if (countdown < 0){
            int counter = 80; /* show purchase dialog after 80 times */
            prefs.edit().putInt("purchase_countdown", counter).apply();
        }
        else if (countdown == 1){
            // The context is cast to Activity, so callers must pass one; a finishing Activity
            // skips the dialog and leaves the count at 1.
            if (((Activity) context).isFinishing()) {
                // Activity가 살아 있지 않을 경우
                return;
            }
            EventLogger.logEvent(app, "Show Purchase Dialog", "");
            new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyDialogStyle).setMessage(R.string.purchase_app_01)
                                                            .setPositiveButton(R.string.purchase_app_02, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    prefs.edit().putInt("purchase_countdown", 0).apply();
                                                                    EventLogger.logEvent(app, "Purchase App", "Yes");
                                                                    context.startActivity(intent);
                                                                }
                                                            })
                                                            .setNeutralButton(R.string.purchase_app_04, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    EventLogger.logEvent(app, "Purchase App", "Later");
                                                                    int counter = 80; /* show purchase dialog after 80 times */
                                                                    prefs.edit().putInt("purchase_countdown", counter).apply();
                                                                }
                                                            })
                                                            .setNegativeButton(R.string.purchase_app_03, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    EventLogger.logEvent(app, "Purchase App", "No");
                                                                    prefs.edit().putInt("purchase_countdown", 0).apply();
                                                                }
                                                            })
                                                            .show();
            // Written as soon as show returns, before any button is pressed; Yes and No later
            // overwrite it with 0, Later with the same 80, and dismissing without a button leaves
            // 80.
            int counter = 80; /* show purchase dialog after 80 times */
            prefs.edit().putInt("purchase_countdown", counter).apply();
        }
        else if (countdown > 0){
            // Only values above 1 reach here, since 1 is handled above.
            prefs.edit().putInt("purchase_countdown", countdown - 1).apply();
        }
    }
}
