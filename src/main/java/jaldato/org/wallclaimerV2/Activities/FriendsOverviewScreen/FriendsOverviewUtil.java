/*
 * Gates a follow-up action behind a warning dialog that can be turned off for good through a flag
 * in the app's private shared preferences.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.JavaUtil.Thunk;

public class FriendsOverviewUtil {

    public static void showReceivedRequestsDialog(Context context, Thunk continuation) {
        SharedPreferences prefs = context.getSharedPreferences(
            context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // A missing key reads as false, so the warning keeps appearing until the neutral button
        // has been pressed once.
        boolean clickedDoNotShowAgain = prefs.getBoolean("CLICKED_DO_NOT_SHOW_AGAIN", false);

        if (clickedDoNotShowAgain) {
            continuation.apply();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
            alertDialogBuilder.setTitle(context.getString(R.string.warning));
            alertDialogBuilder.setMessage(context.getString(R.string.warning_message_friends));

            alertDialogBuilder.setPositiveButton(context.getString(R.string.OK_button_text),
                (arg0, arg1) -> continuation.apply());

            // Runs the action first, then stores the flag asynchronously with apply(); later calls
            // go straight to the action.
            alertDialogBuilder.setNeutralButton(context.getString(R.string.do_not_show_again),
                (arg0, arg1) -> {
                    continuation.apply();
                    prefs.edit().putBoolean("CLICKED_DO_NOT_SHOW_AGAIN", true).apply();
                });

            // Closing the dialog with back or an outside touch presses neither button, so the
            // continuation does not run.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
