package app.secure;

public interface ApduReceiver {
    /**
     * Receives the result of a command sent to an installed applet; the status word arrives boxed
     * and may be null.
     */
    void handleResponse(byte[] response, Short statusCode, Byte sw0);
}
