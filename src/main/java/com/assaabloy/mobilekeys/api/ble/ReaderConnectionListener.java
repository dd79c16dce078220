package com.assaabloy.mobilekeys.api.ble;

/**
 * Hears the openings of readers, on the main thread.
 */
public interface ReaderConnectionListener {
    /** An opening of the reader started. */
    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    /** The opening ended, with the reader's result. */
    void onReaderConnectionClosed(Reader reader, OpeningResult openingResult);

    /** The opening could not start. */
    void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus);
}
