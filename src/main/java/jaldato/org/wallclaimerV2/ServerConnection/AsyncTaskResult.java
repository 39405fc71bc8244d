/*
 * Holds either a response or an exception from a background request, never both. The response may
 * itself be null, so a null error is what marks success.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

public class AsyncTaskResult<T> {
    private final T result;
    private final Exception error;

    private AsyncTaskResult(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /**
     * ServerConnection passes null here for Void response types and empty reply bodies.
     */
    public static <T> AsyncTaskResult<T> ofResponse(T response) {

        return new AsyncTaskResult<>(response, null);
    }

    public static <T> AsyncTaskResult<T> ofError(Exception error) {
        return new AsyncTaskResult<>(null, error);
    }

    public T getResult() {
        return this.result;
    }

    public Exception getError() {
        return this.error;
    }
}
