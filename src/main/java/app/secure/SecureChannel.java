package app.secure;

public interface SecureChannel {

    void connect();

    void disconnect();

    void close();

    void sendCommand(ReaderResult result);

    void finish();

    void fail(String errorMessage);

    /**
     * Throws when the response carries an error status word.
     */
    byte[] transceive(final byte[] command) throws StatusWordException;

    void reset();
}
