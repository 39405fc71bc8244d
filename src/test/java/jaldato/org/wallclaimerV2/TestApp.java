package jaldato.org.wallclaimerV2;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import jaldato.org.wallclaimerV2.testutil.Backend;

/**
 * The app under test (robolectric.properties): App itself, with the backend stand-in started and the
 * app pointed at it before any of the app's classes reads its server settings. FileProvider's roots,
 * which it keeps for the process, are forgotten, since each test has folders of its own.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        Backend.start();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
