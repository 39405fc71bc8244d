/*
 * Builds a short toast from the custom_toast layout, showing the given text at the top centre of
 * the screen. The toast is returned unshown, so the caller must call show().
 */
package jaldato.org.wallclaimerV2.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import jaldato.org.wallclaimerV2.R;

public class FeedbackToUserUtil {


    public static Toast create_wallclaimer_standard_toast(String text, Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_container));

        TextView textView = (TextView) layout.findViewById(R.id.text_custom_toast);
        textView.setText(text);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        toast.setView(layout);
        return toast;
    }
}
