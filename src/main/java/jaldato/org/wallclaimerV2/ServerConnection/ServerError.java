/*
 * IOException that carries the server's ErrorType; ServerConnection returns it for statuses of 400
 * and above except 401, with a null type when the body named none.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

import java.io.IOException;

public class ServerError extends IOException {

    private ErrorType errorType;

    public ServerError(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
