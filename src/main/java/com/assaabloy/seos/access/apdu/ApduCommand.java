package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

/**
 * A command APDU (ISO 7816-4): header, optional Lc and data, optional Le.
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

    /**
     * Reads a short APDU, or an extended one (a zero byte, then a two-byte Lc) when its data
     * needs more than 255 bytes.
     */
    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("An APDU needs at least four header bytes");
        }
        byte[] data = new byte[0];
        if (apdu.length > HEADER_LENGTH + 1) {
            boolean extended = apdu[HEADER_LENGTH] == 0 && apdu.length > HEADER_LENGTH + 3;
            int start = HEADER_LENGTH + (extended ? 3 : 1);
            int lc = extended ? ((apdu[HEADER_LENGTH + 1] & 0xFF) << 8) | (apdu[HEADER_LENGTH + 2] & 0xFF) : apdu[HEADER_LENGTH] & 0xFF;
            int rest = apdu.length - start - lc;
            if (lc == 0 || rest < 0 || rest > (extended ? 2 : 1)) {
                throw new IllegalArgumentException("Lc does not match the APDU's length: " + HexUtils.toHex(apdu));
            }
            data = Arrays.copyOfRange(apdu, start, start + lc);
        }
        return new ApduCommand(apdu.clone(), data);
    }

    /** A command with data (none when empty) that expects an answer. */
    public static ApduCommand of(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        FluentOutputStream out = new FluentOutputStream().write(new byte[]{cla, ins, p1, p2});
        if (data.length > 0xFF) {
            out.write((byte) 0).write((byte) (data.length >> 8)).write((byte) data.length).write(data).write(new byte[2]);
        } else if (data.length > 0) {
            out.write((byte) data.length).write(data).write((byte) 0);
        } else {
            out.write((byte) 0);
        }
        return parse(out.toByteArray());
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
