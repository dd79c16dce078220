/*
 * Immutable record of a reader connection change, built only through three static factories that
 * each set the event type and choose which opening details are filled. A closed event carries the
 * opening result, a failed event carries the opening type and status, and an opened event carries
 * only the opening type. Every field a factory does not set stays null, so callers should check
 * the event type before reading the matching getter.
 */
package com.assaabloy.mobilekeys.api.ble;

/**
 * Class represents an event caused by a Reader connection or disconnection
 */
@SuppressWarnings({"WeakerAccess", "unused"})
class ReaderConnectionEvent {
    enum ReaderConnectionEventType {
        /**
         * Connection to Reader was successfully established.
         */
        CONNECTION_OPENED,

        /**
         * Connection to Reader was successfully closed.
         */
        CONNECTION_CLOSED,

        /**
         * An attempt to establish a connection to Reader has failed.
         */
        CONNECTION_FAILED
    }

    private final ReaderConnectionEventType eventType;

    private final Reader reader;

    private final OpeningResult openingResult;

    private final OpeningType openingType;

    private final OpeningStatus openingStatus;

    // Private, so the factories below are the only way to pair an event type with its allowed
    // fields.
    private ReaderConnectionEvent(ReaderConnectionEventType eventType, Reader reader,
                                  OpeningType openingType, OpeningStatus openingStatus,
                                  OpeningResult openingResult) {
        this.eventType = eventType;
        this.reader = reader;
        this.openingResult = openingResult;
        this.openingType = openingType;
        this.openingStatus = openingStatus;
    }

    // The opening result is the only detail a closed event reports; type and status stay null.
    static ReaderConnectionEvent connectionClosed(Reader reader, OpeningResult openingResult) {
        return new ReaderConnectionEvent(
                ReaderConnectionEventType.CONNECTION_CLOSED,
                reader, null, null,
                openingResult);
    }

    // The result stays null because the connection never opened.
    static ReaderConnectionEvent connectionFailed(Reader reader, OpeningType openingType,
                                                  OpeningStatus openingStatus) {
        return new ReaderConnectionEvent(
                ReaderConnectionEventType.CONNECTION_FAILED,
                reader, openingType, openingStatus, null);
    }

    static ReaderConnectionEvent connectionOpened(Reader reader, OpeningType openingType) {
        return new ReaderConnectionEvent(
                ReaderConnectionEventType.CONNECTION_OPENED,
                reader, openingType, null, null);
    }

    ReaderConnectionEventType getEventType() {
        return eventType;
    }

    // Null unless the event came from connectionClosed.
    OpeningResult getOpeningResult() {
        return openingResult;
    }

    OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    OpeningType getOpeningType() {
        return openingType;
    }

    Reader getReader() {
        return reader;
    }
}
