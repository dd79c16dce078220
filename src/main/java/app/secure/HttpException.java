package app.secure;

/**
 * A server answered a request with a failure status.
 */
public class HttpException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; only a message is carried.
     */
    public HttpException(String message) {
        super(message);
    }
}
