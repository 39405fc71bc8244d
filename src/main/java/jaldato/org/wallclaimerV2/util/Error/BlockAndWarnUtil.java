/*
 * Shows the app's block and warning messages for the user. A blocked account is sent to the login
 * screen with a dialog title and text, both through a notification and by opening that screen at
 * once. Content warnings and content blocks use modal dialogs whose OK button writes false under a
 * key in the app's shared preferences. The block dialog then also signs the user out.
 */
package jaldato.org.wallclaimerV2.util.Error;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import jaldato.org.wallclaimerV2.Activities.Account.LogInSignUpActivity;
import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.SimpleNotificationUtil;

public class BlockAndWarnUtil {

    /**
     * Shared preferences key that the warning dialog's OK button sets to false.
     */
    public static String SHOW_WARNING = "SHOW_WARNING";

    /**
     * Shared preferences key that the block dialog's OK button sets to false before signing out.
     */
    public static String SHOW_BLOCKED = "SHOW_BLOCKED";

    public static void showBlockedUserMessage(Context context) {
        Intent blockedIntent = new Intent(context, LogInSignUpActivity.class);
        String title = context.getString(R.string.blocked_user_title);
        String content = context.getString(R.string.blocked_user_content);
        blockedIntent.putExtra(LogInSignUpActivity.DIALOG_MESSAGE_TITLE, title);
        blockedIntent.putExtra(LogInSignUpActivity.DIALOG_MESSAGE_CONTENT, content);
        // The passed context may not be an Activity, and starting an activity from such a context
        // needs a new task.
        blockedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wraps the same intent, so tapping the notification opens the login screen with the same
        // title and text; FLAG_IMMUTABLE keeps the extras as set here.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                blockedIntent,
                PendingIntent.FLAG_IMMUTABLE
        );
        SimpleNotificationUtil.showNotification(
                context,
                title,
                content,
                pendingIntent
        );
        // The screen is also opened right away, so the message appears whether or not the
        // notification is tapped.
        context.startActivity(blockedIntent);
    }

    public static void showContentWarningMessage(Context context) {
        AlertDialog.Builder blockedDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        blockedDialog.setTitle(context.getString(R.string.warning));
        blockedDialog.setMessage(context.getString(R.string.warning_prohibited_content));
        blockedDialog.setPositiveButton(context.getString(R.string.OK_button_text), (dialogInterface, i) -> {
            context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit().putBoolean(SHOW_WARNING, false).apply();
        });
        AlertDialog dialog = blockedDialog.create();
        // With back-cancel and outside touches both off, the user can close the dialog only with
        // OK, which stores the flag.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showContentBlockMessage(Context context) {
        AlertDialog.Builder blockedDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        blockedDialog.setTitle(context.getString(R.string.blocked_user_title));
        blockedDialog.setMessage(context.getString(R.string.blocked_prohibited_content));
        blockedDialog.setPositiveButton(context.getString(R.string.OK_button_text), (dialogInterface, i) -> {
            context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit().putBoolean(SHOW_BLOCKED, false).apply();
            // The flag is written with apply before sign-out runs.
            SettingsActivity.signOut(context);
        });
        AlertDialog dialog = blockedDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
