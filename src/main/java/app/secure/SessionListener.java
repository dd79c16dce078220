package app.secure;

/**
 * What the reader protocol reports to its session, step by step.
 */
public interface SessionListener {

    void onSubscribing();

    void onDisconnected();

    void onServicesDiscovered();

    void onEndOfTransaction(ReaderResult result);

    void onConnected();

    void onTimeout(String reason);

    /**
     * Throws when the response carries an error status word.
     */
    byte[] transceive(final byte[] command) throws StatusWordException;

    void onWrite();
}
