/*
 * Wraps a response APDU copied at construction, with the status word taken from its last two bytes
 * and the data from everything before them.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/**
 * A response APDU: the data followed by the status word.
 */
public final class ApduResult {
    private static final int SW1_MORE_DATA = 0x61;

    private final byte[] bytes;

    /**
     * Fewer than two bytes leaves no room for a status word and is refused.
     */
    public ApduResult(byte[] dataAndSw) {
        if (dataAndSw == null || dataAndSw.length < 2) {
            throw new IllegalArgumentException("A response needs a status word");
        }
        this.bytes = dataAndSw.clone();
    }

    public StatusWord status() {
        return StatusWord.parse(bytes);
    }

    /** The response without its status word. */
    public byte[] getData() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public boolean isValidStatus() {
        return StatusWord.NO_ERROR.equals(status());
    }

    public boolean isMoreDataStatus() {
        // Only SW1 is compared: 0x6110 shifted right by 8 gives 0x61, so any 61xx counts as more
        // data whatever SW2 holds.
        return (status().value() >> 8) == SW1_MORE_DATA;
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
