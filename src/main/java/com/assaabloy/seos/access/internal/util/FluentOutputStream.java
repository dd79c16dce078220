package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer whose writes chain; lengths are written in BER form.
 */
public final class FluentOutputStream {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * Writes go to an in-memory buffer and do not throw IOException.
     */
    public FluentOutputStream write(byte[] data) {
        bytes.write(data, 0, data.length);
        return this;
    }

    public FluentOutputStream write(byte b) {
        bytes.write(b);
        return this;
    }

    /** A BER length: one byte below 128, else 0x81 or 0x82 and one or two bytes. */
    public FluentOutputStream writeLength(int length) {
        // For example, 127 gives 7F, 200 gives 81 C8, and 300 gives 82 01 2C.
        if (length < 0x80) {
            return write((byte) length);
        } else if (length <= 0xFF) {
            return write((byte) 0x81).write((byte) length);
        }
        return write((byte) 0x82).write((byte) (length >> 8)).write((byte) length);
    }

    public int size() {
        return bytes.size();
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
