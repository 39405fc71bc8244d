package jaldato.org.wallclaimerV2.testutil;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity shadow plus startActivityIfNeeded, which the platform hands straight to
 * the task manager service: under Robolectric that call answers without starting anything. Here it
 * starts the activity like startActivityForResult, so it shows in getNextStartedActivity. Use with
 * {@code @Config(shadows = StartIfNeededShadow.class)}.
 */
@Implements(Activity.class)
public class StartIfNeededShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
