/*
 * Carries a reader failure reason plus a retryable flag, which the single-argument constructor
 * sets to true.
 */
package app.secure;

public class ReaderException extends RuntimeException {

    private final boolean retryable;

    public ReaderException(final String reason) {
        this(reason, true);
    }

    public ReaderException(final String reason, final boolean retryable) {
        super(reason);
        this.retryable = retryable;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
