/*
 * Reports a Seos session failure as a SecureElementException, keeping its cause.
 */
package app.secure;

public class SeosSessionException extends SecureElementException {

    public SeosSessionException(String message, Exception cause) {
        super(message, cause);
    }
}
