package com.assaabloy.seos.access.domain;

import java.math.BigInteger;

/**
 * How many one-time passwords a key has given.
 */
public class OtpCounter {
    private final long counter;

    public OtpCounter(byte[] data) {
        // The bytes are read as an unsigned big-endian number, and empty data gives 0.
        this.counter = new BigInteger(1, data).longValue();
    }

    public long counter() {
        return counter;
    }
}
