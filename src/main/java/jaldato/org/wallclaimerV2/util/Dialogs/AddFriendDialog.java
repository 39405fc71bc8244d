/*
 * Shows a title-less search dialog from its layout and exposes the search input, progress
 * indicator and results list as public fields. These fields stay null until onCreate runs on the
 * first show, so callers wire them up after showing the dialog.
 */
package jaldato.org.wallclaimerV2.util.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import jaldato.org.wallclaimerV2.R;

public class AddFriendDialog extends Dialog {
    private Context context;
    public AutoCompleteTextView input;
    public ProgressBar progressBar;
    public ListView listViewSearchResults;

    public AddFriendDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /*This method adjusts the dialog to a desired size independent of the device screen, and it also gives the dialog
     * a custom background. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because a window feature can't be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_friend);
        input = findViewById(R.id.EditTextSearch);
        progressBar = findViewById(R.id.ProgressIndicator);
        listViewSearchResults = findViewById(R.id.ListViewSearchResults);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is 90% of the screen width and 50% of its height, truncated by the cast. A
        // 1080x1920 screen gives 972 by 960 pixels.
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        int h = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.50);
        getWindow().setLayout(w, h);
    }
}
