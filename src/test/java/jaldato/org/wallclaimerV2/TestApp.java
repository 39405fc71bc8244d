package jaldato.org.wallclaimerV2;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import jaldato.org.wallclaimerV2.testutil.Backend;
import shortbread.Shortbread;

/**
 * The app under test (robolectric.properties): App itself, with the backend stand-in started and the
 * app pointed at it before any of the app's classes reads its server settings. FileProvider's roots,
 * which it keeps for the process, are forgotten, since each test has folders of its own. Shortbread
 * publishes the shortcuts once a process: its flags are cleared, so each test's app publishes them.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        Backend.start();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (String once : new String[] {"shortcutsSet", "activityLifecycleCallbacksSet"}) {
                Field flag = Shortbread.class.getDeclaredField(once);
                flag.setAccessible(true);
                flag.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
