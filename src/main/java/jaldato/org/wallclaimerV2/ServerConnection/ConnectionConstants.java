/*
 * Request settings read by ServerConnection when it opens each connection.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

class ConnectionConstants {

    static final String URL = "https://api.service.example";

    /**
     * Both are milliseconds, as HttpsURLConnection expects: 15 s to read, 20 s to connect.
     */
    static final int READ_TIMEOUT = 15000;
    static final int CONNECT_TIMEOUT = 20000;

    static final String TOKEN_HEADER = "X-Authorization-Firebase";
    static final String WALLCLAIMER_APP_VERSION_HEADER = "X-WALLCLAIMER-APP-VERSION";

}
