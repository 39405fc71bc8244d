// Stand-in for the WallClaimer backend and its picture CDN, which no registry serves: a small HTTPS
// server on 127.0.0.1 that keeps everything in memory (see BackendApi). It makes a self-signed
// certificate for 127.0.0.1 / localhost with the JDK's keytool, and start() points the app at
// itself through system properties (wallclaimer.api, wallclaimer.cdn, wallclaimer.host) and the
// JVM's trust store settings, so the app's own HTTPS code trusts it unchanged.
// Driver hooks (the push service's and the operators' part): takePushes, sendNotification, block,
// setModeration, setLimits. Run alone: java -cp <classes>:<gson.jar> wallclaimer.backend.WallClaimerBackend [port]
package wallclaimer.backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WallClaimerBackend {

    /** The system properties the app reads where its fixed addresses stand. */
    public static final String API_PROPERTY = "wallclaimer.api";
    public static final String CDN_PROPERTY = "wallclaimer.cdn";
    public static final String HOST_PROPERTY = "wallclaimer.host";
    /** The server's key store; a second start in the same JVM reuses it, as the JVM's SSL defaults are made once. */
    private static final String KEYSTORE_PROPERTY = "wallclaimer.backend.keystore";
    private static final String PASSWORD = "wallclaimer";
    private static final String HOST = "127.0.0.1";

    private final HttpsServer server;
    private final BackendApi api;

    private WallClaimerBackend(HttpsServer server, BackendApi api) {
        this.server = server;
        this.api = api;
    }

    /** Starts on a free port; see {@link #start(int)}. */
    public static WallClaimerBackend start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the port (0: a free one) and points this JVM at it: sets the app's settings
     * (wallclaimer.api, wallclaimer.cdn, wallclaimer.host) and javax.net.ssl.trustStore,
     * trustStorePassword and trustStoreType. Classes that read a setting once (WallClaimerApi,
     * ProfilePictureUtil) must be loaded after this.
     */
    public static WallClaimerBackend start(int port) throws IOException {
        File keyStore = keyStore();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        BackendApi api = new BackendApi();
        server.createContext("/", api);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "wallclaimer-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        WallClaimerBackend backend = new WallClaimerBackend(server, api);

        System.setProperty(API_PROPERTY, backend.getApiUrl());
        System.setProperty(CDN_PROPERTY, backend.getCdnUrl());
        System.setProperty(HOST_PROPERTY, HOST);
        System.setProperty("javax.net.ssl.trustStore", trustStore(keyStore).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API base, without a trailing slash, e.g. https://127.0.0.1:40123 */
    public String getApiUrl() {
        return "https://" + HOST + ":" + getPort();
    }

    /** The CDN base, with a trailing slash; pictures are at getCdnUrl() + "tr:w-N,h-N/" + name. */
    public String getCdnUrl() {
        return getApiUrl() + BackendApi.CDN_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Takes the pushes kept for an FCM token (the one a user sent to /users/token), oldest first:
     * data maps with "type", "recipient" and the keys of their type. Each push is handed out once.
     */
    public List<Map<String, String>> takePushes(String fcmToken) {
        return api.takePushes(fcmToken);
    }

    /** Sends the user (by Firebase uid) a general notification: a "notification v2" push. */
    public void sendNotification(String uid, String content) {
        api.sendNotification(uid, content);
    }

    /** Blocks the user (by Firebase uid): each of their later calls answers USER_BLOCKED. */
    public void block(String uid) {
        api.block(uid);
    }

    /** Whether the user (by Firebase uid) is available for claims, as last set by /users/setavailable. */
    public boolean isAvailable(String uid) {
        return api.isAvailable(uid);
    }

    /**
     * Sets what looks at uploaded pictures (claims and profile pictures): it gets the uploaded
     * bytes and answers null, "CONTENT_WARNING" or "CONTENT_BLOCKED" (which also blocks the
     * sender). By default every picture passes.
     */
    public void setModeration(Function<byte[], String> moderation) {
        api.moderation = moderation;
    }

    /** Sets the limits; the defaults are 100 friends, 20 claimees a claim, 5 free claims a day. */
    public void setLimits(int friendLimit, int claimeesLimit, int dailyFreeClaims) {
        api.friendLimit = friendLimit;
        api.claimeesLimit = claimeesLimit;
        api.dailyFreeClaims = dailyFreeClaims;
    }

    public static void main(String[] args) throws IOException {
        WallClaimerBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("WallClaimer backend stand-in on port " + backend.getPort());
        System.out.println("API: " + backend.getApiUrl());
        System.out.println("CDN: " + backend.getCdnUrl());
        System.out.println("Trust store: " + System.getProperty("javax.net.ssl.trustStore")
                + " (PKCS12, password " + PASSWORD + ")");
    }

    /** A PKCS12 key store with a self-signed certificate for 127.0.0.1 and localhost, made once per JVM. */
    private static synchronized File keyStore() throws IOException {
        String known = System.getProperty(KEYSTORE_PROPERTY);
        if (known != null && new File(known).isFile()) {
            return new File(known);
        }
        File dir = Files.createTempDirectory("wallclaimer-backend").toFile();
        dir.deleteOnExit();
        File keyStore = new File(dir, "backend.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        keyStore.deleteOnExit();
        System.setProperty(KEYSTORE_PROPERTY, keyStore.getPath());
        return keyStore;
    }

    /** The certificate alone, as a trusted entry, beside the key store. */
    private static File trustStore(File keyStore) throws IOException {
        File trustStore = new File(keyStore.getParentFile(), "trust.p12");
        if (trustStore.isFile()) {
            return trustStore;
        }
        try (OutputStream out = new FileOutputStream(trustStore)) {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("wallclaimer-backend", load(keyStore).getCertificate("backend"));
            trusted.store(out, PASSWORD.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        trustStore.deleteOnExit();
        return trustStore;
    }

    private static SSLContext sslContext(File keyStore) throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(keyStore), PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", tlsProvider());
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Conscrypt when it is on the class path, as under Robolectric, which puts it first among the
     * JVM's security providers before each test: the JDK's own TLS then fails to set itself up
     * (its EC groups go through Conscrypt). Elsewhere the JDK's.
     */
    private static Provider tlsProvider() {
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return Security.getProvider("SunJSSE");
        }
    }

    private static KeyStore load(File keyStore) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }
}
