/*
 * Builds the app's modal dialogs: a blocking loading dialog that callers show before an async call
 * and dismiss in its callback, and a one-button message dialog.
 */
package jaldato.org.wallclaimerV2.util;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import jaldato.org.wallclaimerV2.R;

public class DialogUtil {

    /**
     * The dialog is returned unshown; the caller shows it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        // Not cancelable, so Back cannot close it; only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Safe to call more than once on the same dialog.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showDialogOk(Context context, String message) {
        // A null listener on OK means the button only closes the dialog.
        new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.OK_button_text), null)
                .show();
    }
}
