package jaldato.org.wallclaimerV2.testutil;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import wallclaimer.backend.WallClaimerBackend;

/**
 * The backend stand-in for tests, and other clients of it.
 *
 * <ul>
 * <li>{@link #start()} starts the stand-in once (one server per JVM, or rather per Robolectric
 * sandbox, which the test classes share) and points the app at it: the settings wallclaimer.api,
 * wallclaimer.cdn, wallclaimer.host and the JVM trust store. Call it in {@code @BeforeClass}, before
 * the app's classes read their settings. It returns the running server, whose hooks a test drives:
 * {@code takePushes(fcmToken)} (the pushes to hand to MessageReceiver), {@code sendNotification(uid,
 * content)}, {@code block(uid)}, {@code setModeration(...)}, {@code setLimits(...)}.</li>
 * <li>{@link #newUser(String)} registers another user (its own Firebase uid and ID token, FCM token
 * "fcm-" + username) and returns a {@link Client} making plain HTTPS calls as that user, e.g.
 * {@code bob.call("PUT", "/users/friends/add/" + myId, null)}. {@link #newUser(String, String)}
 * registers the account of a given uid, such as the app's signed-in FirebaseAuth user. Usernames are
 * 3-32 of [a-zA-Z0-9_-], unique on the server (case-insensitive).</li>
 * </ul>
 */
public final class Backend {

    private static WallClaimerBackend server;

    private Backend() {
    }

    public static synchronized WallClaimerBackend start() {
        if (server == null) {
            try {
                server = WallClaimerBackend.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** Registers a user with a fresh uid and its FCM token. */
    public static Client newUser(String username) {
        return newUser(username, "other-" + UUID.randomUUID());
    }

    /** Registers the account of this Firebase uid and its FCM token. */
    public static Client newUser(String username, String uid) {
        start();
        Client unregistered = new Client(uid, username, 0);
        unregistered.call("PUT", "/users/register", "{\"username\":\"" + username + "\",\"firebaseId\":\"" + uid + "\"}");
        unregistered.call("PUT", "/users/token", "{\"token\":\"" + unregistered.fcmToken + "\"}");
        String me = unregistered.call("GET", "/users/me", null);
        return new Client(uid, username, JsonParser.parseString(me).getAsJsonObject().get("id").getAsLong());
    }

    /** A user of the stand-in server, calling it over HTTPS with its own ID token. */
    public static final class Client {
        public final String uid;
        public final String username;
        public final String fcmToken;
        /** The user's id on the server. */
        public final long id;

        private Client(String uid, String username, long id) {
            this.uid = uid;
            this.username = username;
            this.fcmToken = "fcm-" + username;
            this.id = id;
        }

        /**
         * Calls the API (path as in WallClaimerApi, e.g. "/users/me"), with a body or null, and
         * returns the answer's body ("" when empty). An error answer throws IllegalStateException
         * whose message holds the status and body, e.g. {"errorType":"NOT_FRIENDS",...}.
         */
        public String call(String method, String path, String body) {
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(start().getApiUrl() + path).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod(method);
                connection.setRequestProperty("X-Authorization-Firebase", "stub-id-token:" + uid);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String answer = in == null ? "" : read(in);
                if (status >= 400) {
                    throw new IllegalStateException(method + " " + path + " answered " + status + " " + answer);
                }
                return answer;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** Takes the pushes the server kept for this user's FCM token. */
        public List<Map<String, String>> takePushes() {
            return start().takePushes(fcmToken);
        }

        private static String read(InputStream in) throws IOException {
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
