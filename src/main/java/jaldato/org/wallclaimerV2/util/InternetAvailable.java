package jaldato.org.wallclaimerV2.util;

import java.net.InetAddress;

public class InternetAvailable {

    /**
     * Check if there is any connectivity
     * @return true if the API host name (system property wallclaimer.host) could be resolved
     */
    public static boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName(System.getProperty("wallclaimer.host", "api.photo-service.example"));
            // Any resolved address prints as non-empty text, so every successful lookup returns
            // true. Failures, including a lookup on the main thread, end in the catch as false.
            return !ipAddr.toString().equals("");

        } catch (Exception e) {
            return false;
        }
    }

}
