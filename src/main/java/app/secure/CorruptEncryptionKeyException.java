/*
 * A StatusResult that reports a CORRUPT_ENCRYPTION_KEY opening event.
 */
package app.secure;

public class CorruptEncryptionKeyException extends StatusResult {

    public CorruptEncryptionKeyException() {
        super(OpeningEvent.OpeningEventType.CORRUPT_ENCRYPTION_KEY);
    }
}
