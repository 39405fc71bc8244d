/*
 * Finds a title TextView by resource ID in an activity and sets its typeface to a font loaded from
 * the app assets; the font is loaded again on every call.
 */
package jaldato.org.wallclaimerV2.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypeFaceUtil {

    public static void initialize_title(Activity activity, int resourceId) {
        TextView title = activity.findViewById(resourceId);
        title.setTypeface(Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "FuturaLT-Bold.ttf"));
    }
}
