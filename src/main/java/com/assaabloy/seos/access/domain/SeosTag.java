/*
 * Wraps a tag number, compared by value, and turns it back into one, two or three bytes, choosing
 * the width from the size of the number.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * A BER-TLV tag of one to three bytes, held as the number its bytes spell.
 */
public final class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    public byte[] toBytes() {
        // Example: 0xDF20 is above 0xFF, so it gives DF 20, while 0x7C gives the single byte 7C. A
        // leading zero byte is never written.
        if (tag > 0xFFFF) {
            return new byte[]{(byte) (tag >> 16), (byte) (tag >> 8), (byte) tag};
        } else if (tag > 0xFF) {
            return new byte[]{(byte) (tag >> 8), (byte) tag};
        }
        return new byte[]{(byte) tag};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SeosTag && ((SeosTag) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return HexUtils.toHex(toBytes());
    }
}
