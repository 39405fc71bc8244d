/*
 * Gson target for the JSON body of an error reply. ServerConnection reads only errorType from it,
 * and fields absent from the body stay null.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

public class ServerErrorResponse {

    private ErrorType errorType;
    /**
     * Kept as the raw string from the body; it is not parsed into a time.
     */
    private String timestamp;

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
