/*
 * Untitled dialog with a text input and add and cancel buttons, drawn on a transparent window
 * sized to 90% of the screen width and 30% of its height.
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

import jaldato.org.wallclaimerV2.R;

public class AddListDialog extends Dialog {

    /**
     * These public views stay null until onCreate runs when the dialog is first shown, so callers
     * attach listeners after show().
     */
    public AutoCompleteTextView autoCompleteTextView;
    public Button addButton;
    public Button cancelButton;
    private Context context;

    public AddListDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_list);

        addButton = (Button) findViewById(R.id.addButton_inAddFriend);
        cancelButton = (Button) findViewById(R.id.cancelButton_inAddFriend);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.input_inAddFriend);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        double widthLcl = 0.9;
        double heightLcl = 0.3;

        // Example: a 1080x1920 screen gives a 972x576 window; the int casts drop any fraction.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels*widthLcl);
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels*heightLcl);

        getWindow().setLayout(width, height);
    }
}
