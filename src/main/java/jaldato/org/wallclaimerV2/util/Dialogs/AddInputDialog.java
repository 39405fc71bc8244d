/*
 * Shows a title-less input dialog with a text field and add and cancel buttons, which callers
 * reach through the getters. The views are looked up only in onCreate, which runs on the first
 * show, so each getter returns null until then and listeners must be attached after showing. The
 * transparent window background removes the default frame, leaving only the layout's own drawing
 * visible.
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
import android.widget.Button;
import android.widget.TextView;

import jaldato.org.wallclaimerV2.R;

public class AddInputDialog extends Dialog {
    private Context context;
    private TextView title;
    private String titleText;
    private Button addButton;
    private Button cancelButton;
    private AutoCompleteTextView autoCompleteTextView;

    public AddInputDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /*This method adjusts the dialog to a desired size independent of the device screen, and it also gives the dialog
     * a custom background. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_input);
        addButton = findViewById(R.id.addButton_inAddFriend);
        cancelButton = findViewById(R.id.cancelButton_inAddFriend);
        autoCompleteTextView = findViewById(R.id.input_addMessage);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        // The height is 30% of the screen while the width stays at 90%. A 1080x1920 screen gives
        // 972 by 576 pixels.
        int h = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.30);
        getWindow().setLayout(w, h);
    }

    public Button getAddButton() {
        return addButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }
}
