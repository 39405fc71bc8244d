/*
 * Shows a title-less message dialog with an OK button. The message passed to the constructor is
 * stored and placed in the text view in onCreate, which runs on the first show. The OK button gets
 * no listener here, so callers attach one through getOkButton after showing; it returns null
 * before then.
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

public class InfoDialog extends Dialog {
    private Context context;
    private TextView message;
    private String messageText;
    private Button okButton;
    private AutoCompleteTextView autoCompleteTextView;

    public InfoDialog(Activity context, String messageText) {
        super(context);
        this.context = context;
        this.messageText = messageText;
    }

    /*This method adjusts the dialog to a desired size independent of the device screen, and it also gives the dialog
     * a custom background. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is requested before setContentView, where window features must be set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        message = findViewById(R.id.TextViewInfoMessage);
        message.setText(messageText);
        okButton = findViewById(R.id.okButton);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is 90% of the screen width and 30% of its height, so 1080x1920 gives 972 by
        // 576 pixels.
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        int h = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.30);
        getWindow().setLayout(w, h);
    }

    public Button getOkButton() {
        return okButton;
    }
}
