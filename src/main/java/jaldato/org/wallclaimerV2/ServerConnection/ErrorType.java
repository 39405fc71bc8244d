/*
 * Error kinds the server names in the errorType field of an error body. Gson maps that field onto
 * these constants by name, and ServerConnection treats USER_BLOCKED specially by signing out.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

public enum ErrorType {

    CLAIM_NOT_FOUND,
    FRIEND_REQUEST_NOT_FOUND,
    FRIEND_REQUEST_TAMPERING,
    INVALID_USER_CREATION_REQUEST,
    METADATA_REMOVAL_ERROR,
    NOT_FRIENDS,
    NO_VALID_CLAIMEES,
    PROFILE_PICTURE_UPLOAD_FAILED,
    USERNAME_TAKEN,
    USER_CREATION_ERROR,
    FRIEND_LIMIT_REACHED,
    RECIPIENTS_LIMIT_REACHED,
    DAILY_CLAIMS_LIMIT_REACHED,
    USER_BLOCKED,
    CONTENT_WARNING,
    CONTENT_BLOCKED
}
