package app.secure;

public class CorruptEncryptionKeyException extends StatusResult {

    public CorruptEncryptionKeyException() {
        super(ResultCodes.OpeningEventType.CORRUPT_ENCRYPTION_KEY);
    }
}
