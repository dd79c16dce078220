/*
 * Holds one TLV's tag and value, and writes it back as the tag bytes, a BER length and the value.
 * For example, tag 0x53 with 200 value bytes becomes 53 81 C8 followed by the value. The value
 * array is copied on the way in and on the way out, so holders cannot change it.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * One TLV: its tag and its value.
 */
public class SeosObject {
    private final SeosTag seosTag;
    private final byte[] seosData;

    public SeosObject(SeosTag seosTag, byte[] seosData) {
        this.seosTag = seosTag;
        this.seosData = seosData.clone();
    }

    public SeosTag seosTag() {
        return seosTag;
    }

    public byte[] seosData() {
        return seosData.clone();
    }

    public byte[] toBytes() {
        return new FluentOutputStream().write(seosTag.toBytes()).writeLength(seosData.length).write(seosData).toByteArray();
    }
}
