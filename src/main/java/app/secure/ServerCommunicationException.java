package app.secure;

/**
 * Unchecked, so server failures pass through callers without throws clauses.
 */
public class ServerCommunicationException extends RuntimeException {

    /**
     * Class constructor
     *
     * @param message
     *            the message of the exception.
     */
    public ServerCommunicationException(final String message) {
        super(message);
    }

    /**
     * Class constructor
     *
     * @param message
     *            customize the message of the exception.
     * @param cause
     *            exception to wrap
     */
    public ServerCommunicationException(final String message, final Throwable cause) {
        // Keeps the underlying error as the cause.
        super(message, cause);
    }
}
