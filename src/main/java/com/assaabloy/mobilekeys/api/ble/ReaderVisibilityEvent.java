/*
 * Immutable record of a change in a reader's visibility, made only through the three factories.
 * Each factory fixes the Visibility value, and the reader is stored as given with no null check.
 */
package com.assaabloy.mobilekeys.api.ble;

/**
 * A reader came into range, was seen again, or went out of range.
 */
public final class ReaderVisibilityEvent {
    public enum Visibility {
        APPEARED,
        UPDATED,
        DISAPPEARED
    }

    private final Visibility visibility;
    private final Reader reader;

    private ReaderVisibilityEvent(Visibility visibility, Reader reader) {
        this.visibility = visibility;
        this.reader = reader;
    }

    public static ReaderVisibilityEvent readerAppeared(Reader reader) {
        return new ReaderVisibilityEvent(Visibility.APPEARED, reader);
    }

    public static ReaderVisibilityEvent readerUpdated(Reader reader) {
        return new ReaderVisibilityEvent(Visibility.UPDATED, reader);
    }

    public static ReaderVisibilityEvent readerDisappeared(Reader reader) {
        return new ReaderVisibilityEvent(Visibility.DISAPPEARED, reader);
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public Reader getReader() {
        return reader;
    }
}
