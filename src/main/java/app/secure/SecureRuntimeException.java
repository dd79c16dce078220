/*
 * Unchecked exception that carries only a message, with no cause.
 */
package app.secure;

public class SecureRuntimeException extends RuntimeException {
    public SecureRuntimeException(String message) {
        super(message);
    }
}
