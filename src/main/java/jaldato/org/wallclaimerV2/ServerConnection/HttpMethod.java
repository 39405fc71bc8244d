package jaldato.org.wallclaimerV2.ServerConnection;

/**
 * The HTTP methods the API uses. The constant's name is handed to setRequestMethod as it is.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
