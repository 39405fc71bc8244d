package jaldato.org.wallclaimerV2;

import jaldato.org.wallclaimerV2.testutil.Backend;

/**
 * The app under test (robolectric.properties): App itself, with the backend stand-in started and the
 * app pointed at it before any of the app's classes reads its server settings.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        Backend.start();
        super.onCreate();
    }
}
