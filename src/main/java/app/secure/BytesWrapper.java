/*
 * Exposes a byte array as an ApduResponse; getData returns the stored array itself, with no copy.
 */
package app.secure;

public class BytesWrapper implements ApduResponse {
    private byte[] bytes;

    public BytesWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getData() {
        return this.bytes;
    }
}
