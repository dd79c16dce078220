/*
 * Splits a byte array into consecutive TLVs, keeping a read position that readObject moves past
 * each object; readAll repeats that until the end. Tags follow BER, and lengths are limited to the
 * short form and the 0x81 and 0x82 forms.
 */
package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads BER-TLV objects one after the other.
 */
public class SeosInputStream {
    private final byte[] data;
    private int position;

    public SeosInputStream(byte[] data) {
        // Copied so that later changes to the caller's array don't alter what is read.
        this.data = data.clone();
    }

    /** The next object, or null at the end. */
    public SeosObject readObject() throws IOException {
        if (position >= data.length) {
            return null;
        }
        int tag = next();
        // When the low five bits are all set, more tag bytes follow, each with bit 8 set except
        // the last: DF 20 gives 0xDF20.
        if ((tag & 0x1F) == 0x1F) {
            int b;
            do {
                b = next();
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int length = next();
        if (length == 0x81) {
            length = next();
        } else if (length == 0x82) {
            length = (next() << 8) | next();
        } else if (length > 0x82) {
            throw new IOException("Unsupported length byte " + length);
        }
        // Checked before copying, so a value cut short raises an IOException instead of giving a
        // partial object. Example: 06 03 2B 06 01 yields tag 06 with value 2B 06 01.
        if (position + length > data.length) {
            throw new IOException("Object runs past the end of the data");
        }
        byte[] value = Arrays.copyOfRange(data, position, position + length);
        position += length;
        return new SeosObject(new SeosTag(tag), value);
    }

    /** All objects left. */
    public List<SeosObject> readAll() throws IOException {
        List<SeosObject> objects = new ArrayList<>();
        SeosObject object;
        while ((object = readObject()) != null) {
            objects.add(object);
        }
        return objects;
    }

    private int next() throws IOException {
        if (position >= data.length) {
            throw new IOException("Unexpected end of data");
        }
        // Masked so that bytes from 0x80 up come back as 128 to 255 rather than as negative
        // numbers.
        return data[position++] & 0xFF;
    }
}
