package app.secure;

public class SeosException2 extends RuntimeException {

    /**
     * Class constructor
     *
     * @param message
     *            the message of the exception.
     */
    public SeosException2(final String message) {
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
    public SeosException2(final String message, final Throwable cause) {
        super(message, cause);
    }
}
