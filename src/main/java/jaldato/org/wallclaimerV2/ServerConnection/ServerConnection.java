/*
 * Runs one HTTPS request off the main thread and hands the outcome to a callback on the main
 * thread. A caller builds it with the constructor, may chain withBodyObject and withoutToken, then
 * executes it. doInBackground calls downloadUrl, which gets a connection from createConnection
 * (timeouts, app-version header, Firebase ID token), writes a JSON body for POST and PUT, and
 * reads the reply. A 401 signs the user out, any other status of 400 or more becomes a
 * ServerError, and a success body is returned as a String or parsed by Gson. onPostExecute passes
 * the AsyncTaskResult to the delegate.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.Account.LogInSignUpActivity;
import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.App;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.SimpleNotificationUtil;
import jaldato.org.wallclaimerV2.util.StringUtil;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

/**
 * Body is what bodyObject is serialized from and Response is what a success body becomes; passing
 * Void.class for either means no request body or no parsed response.
 */
public class ServerConnection<Body, Response> extends AsyncTask<Void, Void, AsyncTaskResult<Response>> {

    private final HttpMethod method;
    private final String url;
    private final AsyncHandler<AsyncTaskResult<Response>> delegate;
    private final Class<Response> responseClass;
    private final Class<Body> bodyClass;
    /**
     * Stays null unless withBodyObject is called, in which case no body is sent.
     */
    private Body bodyObject;
    private boolean includeToken = true;

    ServerConnection(HttpMethod method, String url, AsyncHandler<AsyncTaskResult<Response>> delegate,
                     Class<Body> bodyClass, Class<Response> responseClass) {
        this.method = method;
        this.url = url;
        this.delegate = delegate;
        this.responseClass = responseClass;
        this.bodyClass = bodyClass;
    }

    /**
     * Must be chained before execute, because doInBackground reads these fields on the worker
     * thread; returns this for chaining.
     */
    ServerConnection<Body, Response> withBodyObject(Body bodyObject) {
        this.bodyObject = bodyObject;
        return this;
    }

    ServerConnection<Body, Response> withoutToken() {
        this.includeToken = false;
        return this;
    }

    /**
     * Runs on the AsyncTask worker thread and turns I/O and package-lookup failures into an error
     * result for the delegate.
     */
    @Override
    protected AsyncTaskResult<Response> doInBackground(Void... voids) {
        try {
            return downloadUrl();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return AsyncTaskResult.ofError(e);
        }
    }

    private AsyncTaskResult<Response> downloadUrl() throws IOException, PackageManager.NameNotFoundException {
        String postData = null;

        Gson gson = new Gson();

        HttpsURLConnection connection = createConnection(url, method, includeToken);
        // Null means a token was required but none could be obtained; createConnection has already
        // told the user.
        if (connection == null) {
            return AsyncTaskResult.ofError(new Exception());
        }

        // A body is sent only when all three hold, so a GET given a body object sends nothing.
        if (!bodyClass.equals(Void.class) &&
                this.bodyObject != null &&
                (this.method == HttpMethod.POST || this.method == HttpMethod.PUT)) {
            // Use the bodyClass to serialize the body properly
            if (bodyClass.equals(String.class)) {
                // A String body is sent unchanged, so it must already be JSON text to match the
                // Content-Type that addPostData sets.
                postData = (String) bodyObject;
            } else {
                postData = gson.toJson(this.bodyObject, this.bodyClass);
            }
            // getOutputStream inside addPostData already opens the connection, so the connect()
            // below has nothing left to do for requests with a body.
            addPostData(connection, postData);
        }

        System.out.printf("Sending '%s' request to URL: %s%n", method, this.url);
        if (postData != null) {
            System.out.println("Body:");
            System.out.println(postData);
        } else {
            System.out.println("Without body");
        }

        Context context = App.getActiveApplicationContext();

        // The exception is not rethrown, so execution continues to getResponseCode below, whose
        // own failure is what reaches doInBackground.
        try {
            connection.connect();
        } catch (ConnectException e) {
            e.printStackTrace();
            // A Toast has to be shown on the main thread, hence the post to a Handler on the main
            // looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                String message = "Connection failed";
                message = StringUtil.getWallClaimerString(R.string.failed_connect_server, context, message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            });
        }

        int responseCode = connection.getResponseCode();
        System.out.println("Response Code: " + responseCode);

        // If the user is not authenticated, then sign out and notify the user
        if (responseCode == 401) {
            // The notification opens LogInSignUpActivity when tapped. A plain IOException is
            // returned, not a ServerError, so callers see no ErrorType for this case.
            SettingsActivity.signOut(context);
            Intent intent = new Intent(context, LogInSignUpActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            String message = "Signed out - error";
            message = StringUtil.getWallClaimerString(R.string.error_401, context, message);
            SimpleNotificationUtil.showNotification(context, message, pendingIntent);
            connection.disconnect();

            return AsyncTaskResult.ofError(new IOException());
        }

        // Every other status of 400 or more is reported through the error stream's JSON.
        if (responseCode >= 400) {
            String result = getContentFromConnection(connection);
            connection.disconnect();
            // The server's errorType is carried through as a ServerError; an empty or non-JSON
            // body gives a ServerError without a type.
            ServerErrorResponse errorResponse = null;
            try {
                errorResponse = gson.fromJson(result, ServerErrorResponse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // errorType ends up null when the body is empty, is not JSON, or has no errorType
            // field.
            ServerError serverError = new ServerError(errorResponse == null ? null : errorResponse.getErrorType());

            // A blocked user is signed out before the error reaches the delegate, and the message
            // is shown only when a context exists.
            if (serverError.getErrorType() == ErrorType.USER_BLOCKED) {
                SettingsActivity.signOut(context);
                if (context != null) {
                    BlockAndWarnUtil.showBlockedUserMessage(context);
                }
            }

            return AsyncTaskResult.ofError(serverError);
        }

        String result = getContentFromConnection(connection);
        connection.disconnect();

        Response response = null;
        // A Void response type, or an empty body for any type, leaves response null, so callers
        // may get a success result with no data.
        if (!responseClass.equals(Void.class)) {
            // The response body might be empty
            if (!result.equals("")) {
                if (responseClass.equals(String.class)) {
                    // The unchecked cast holds because responseClass is String here.
                    response = (Response) result;
                } else {
                    response = gson.fromJson(result, responseClass);
                }
            }
        }

        return AsyncTaskResult.ofResponse(response);
    }

    /**
     * Runs on the main thread after doInBackground; a JSONException thrown by the handler is only
     * printed.
     */
    @Override
    protected void onPostExecute(AsyncTaskResult<Response> result) {

        try {
            delegate.processFinish(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a configured but unopened connection, or null when a token is needed and
     * getFirebaseToken gives an empty string.
     */
    private static HttpsURLConnection createConnection(String myUrl, HttpMethod method, boolean includeToken)
            throws IOException, PackageManager.NameNotFoundException {
        URL url = new URL(myUrl);

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setReadTimeout(ConnectionConstants.READ_TIMEOUT);
        connection.setConnectTimeout(ConnectionConstants.CONNECT_TIMEOUT);
        connection.setRequestMethod(method.toString());

        final Context context = App.getActiveApplicationContext();
        // The version header is added only when an application context is available;
        // getPackageInfo can throw NameNotFoundException, which doInBackground catches.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            connection.setRequestProperty(ConnectionConstants.WALLCLAIMER_APP_VERSION_HEADER,
                    appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionName);
        }

        // Get the Firebase token
        // It must happen in background, that's why it's on the doInbackground
        if (includeToken) {
            // getFirebaseToken blocks for up to 10 seconds, which is why this runs on the worker
            // thread.
            String token = getFirebaseToken();
            // An empty token means there is no signed-in user or the token fetch failed or timed
            // out.
            if (token.length() > 0) {
                connection.setRequestProperty(ConnectionConstants.TOKEN_HEADER, token);
            } else {
                // The app doesn't have a Firebase authentication token
                if (context != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        String message = "No internet";
                        message = StringUtil.getWallClaimerString(R.string.no_internet_connection, context, message);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    });

                    // The session is cleared only when the app has no record of logging in or
                    // there is no Firebase user; otherwise it is kept, since the failure may be
                    // temporary.
                    if (!AccountUtil.getHasLoggedIn(context) || !AccountUtil.firebaseUserExists()) {
                        SettingsActivity.signOut(context);
                    }
                }

                // Null tells downloadUrl to stop and report an error.
                connection = null;
            }
        }

        return connection;
    }

    /**
     * getIdToken(true) forces a fresh token from Firebase, and Tasks.await waits for it on this
     * thread (it must not be called on the main thread). Any failure, timeout or missing user
     * yields "".
     */
    private static String getFirebaseToken() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            return "";
        }
        try {
            return Tasks.await(user.getIdToken(true), 10, TimeUnit.SECONDS).getToken();
        } catch (ExecutionException | TimeoutException | InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Content-Length is the UTF-8 byte count, not the character count: "é" counts as 2.
     * setDoOutput must be set before getOutputStream for the body to be written.
     */
    private static void addPostData(HttpsURLConnection connection, String postData) throws IOException {
        byte[] postDataBytes = postData.getBytes(StandardCharsets.UTF_8);

        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("charset", "utf-8");
        connection.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(postDataBytes);
            os.flush();
        }
    }

    /**
     * Status 200–399 is read from the input stream and anything else from the error stream. Lines
     * are joined without separators, so a JSON body spread over several lines becomes one string,
     * which Gson still parses.
     */
    private static String getContentFromConnection(HttpsURLConnection connection) throws IOException {
        StringBuilder result = new StringBuilder();

        int status = connection.getResponseCode();
        InputStream inputStream;
        if (status >= 200 && status < 400) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }
        // An error without a body has no error stream.
        if (inputStream == null) {
            return "";
        }

        try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        }

        return result.toString();
    }
}
