/*
 * Parses and builds short command APDUs, checking Lc against the total length and keeping private
 * copies of the whole APDU and of its data. The constructor is private and both factories, of and
 * parseHexString, end in parse, so every instance has passed the same checks; accessors hand out
 * copies.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

/**
 * A short command APDU (ISO 7816-4): header, optional Lc and data, optional Le.
 */
public final class ApduCommand {
    private static final int HEADER_LENGTH = 4;
    private static final byte INS_SELECT = (byte) 0xA4;
    private static final byte P1_SELECT_BY_NAME = 0x04;

    private final byte[] bytes;
    private final byte[] data;

    private ApduCommand(byte[] bytes, byte[] data) {
        this.bytes = bytes;
        this.data = data;
    }

    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("An APDU needs at least four header bytes");
        }
        byte[] data = new byte[0];
        // Five bytes means a header plus Le only, so data stays empty; longer input must carry Lc
        // at offset 4. Example: 00 A4 04 00 02 AA BB 00 gives lc 2 and rest 1 (an Le), which
        // passes; rest 0 means no Le. A negative rest, a rest above 1 or a zero Lc is rejected.
        if (apdu.length > HEADER_LENGTH + 1) {
            int lc = apdu[HEADER_LENGTH] & 0xFF;
            int rest = apdu.length - HEADER_LENGTH - 1 - lc;
            if (lc == 0 || rest < 0 || rest > 1) {
                throw new IllegalArgumentException("Lc does not match the APDU's length: " + HexUtils.toHex(apdu));
            }
            data = Arrays.copyOfRange(apdu, HEADER_LENGTH + 1, HEADER_LENGTH + 1 + lc);
        }
        return new ApduCommand(apdu.clone(), data);
    }

    /** A command with data (none when empty, at most 255 bytes) that expects an answer. */
    public static ApduCommand of(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        if (data.length > 0xFF) {
            throw new IllegalArgumentException("Command data longer than a short APDU carries");
        }
        FluentOutputStream out = new FluentOutputStream().write(new byte[]{cla, ins, p1, p2});
        if (data.length > 0) {
            out.write((byte) data.length).write(data);
        }
        // A trailing zero Le is always appended, so parse sees rest 1 when there is data, or a
        // five-byte APDU when there is none.
        return parse(out.write((byte) 0).toByteArray());
    }

    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    /** CLA, INS, P1 and P2. */
    public byte[] getHeader() {
        return Arrays.copyOf(bytes, HEADER_LENGTH);
    }

    public byte[] getData() {
        return data.clone();
    }

    public boolean isSelectAid() {
        return bytes[1] == INS_SELECT && bytes[2] == P1_SELECT_BY_NAME;
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
