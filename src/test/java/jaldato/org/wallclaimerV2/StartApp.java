/*
 * Follows the app from its launcher activity through each screen it hands on to, until one stays
 * open, then draws that screen. The loop builds each activity, and continues only while the
 * activity is finishing and has started another. So it stops at the first activity that stays
 * open, or at one that finishes without a successor. The fixed qualifiers and native graphics mode
 * give the decor view a real size and real pixels to draw.
 */
package jaldato.org.wallclaimerV2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jaldato.org.wallclaimerV2.testutil.Backend;

/**
 * The app's start (README): the backend stand-in runs, the activity that the manifest's launcher
 * intent resolves to starts, and each screen it hands on to follows until one stays. That screen's
 * name is printed and its picture saved as target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching the launcher intent; if none matches, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // setClassName makes the launcher intent explicit, so its component names the class to
        // build.
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity;
        do {
            // setup() runs creation through resume, so an activity that finishes while starting up
            // is already finishing when checked.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("Started " + activity.getClass().getSimpleName());
        } while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null);

        System.out.println("Screen reached: " + activity.getClass().getName());
        save(activity.getWindow().getDecorView(), new File("target", "start-screen.png"));
    }

    private static void save(View view, File file) throws IOException {
        // Uses the decor view's laid-out size; a view that was never measured has zero width, and
        // createBitmap rejects sizes of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }
}
