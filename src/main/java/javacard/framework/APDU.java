package javacard.framework;

import java.util.Arrays;

/**
 * The command an applet is processing and the answer it sends. The command data always stands
 * at OFFSET_CDATA, also when it is longer than a short APDU carries.
 */
public final class APDU {
    private static final int HEADER_LENGTH = 4;

    private byte[] buffer = new byte[ISO7816.OFFSET_CDATA];
    private short incomingLength;
    private byte[] response = new byte[0];

    APDU() {
    }

    /** The runtime's APDU for a command: its header, and its data (short or extended Lc). */
    public static APDU forCommand(byte[] command) {
        APDU apdu = new APDU();
        int length = 0;
        int start = ISO7816.OFFSET_CDATA;
        if (command.length > ISO7816.OFFSET_CDATA) {
            // Extended Lc is a zero byte at OFFSET_LC followed by two big-endian length bytes. For
            // 00 A4 04 00 00 01 02 ... the length is 0x0102 = 258. A lone zero with no two bytes
            // after it reads as short Lc 0.
            boolean extended = command[ISO7816.OFFSET_LC] == 0 && command.length > ISO7816.OFFSET_CDATA + 2;
            length = extended ? ((command[5] & 0xFF) << 8) | (command[6] & 0xFF) : command[ISO7816.OFFSET_LC] & 0xFF;
            start = extended ? ISO7816.OFFSET_CDATA + 2 : ISO7816.OFFSET_CDATA;
            // Clamped to the bytes actually present, so copying never reads past the end of the
            // command.
            length = Math.min(length, command.length - start);
        }
        // At least 0x7FFF bytes, so any short offset up to 0x7FFE lies inside the buffer.
        apdu.buffer = new byte[Math.max(ISO7816.OFFSET_CDATA + length, 0x7FFF)];
        System.arraycopy(command, 0, apdu.buffer, 0, Math.min(HEADER_LENGTH, command.length));
        // Only the low byte fits here; for 258 it holds 0x02. incomingLength keeps the full value.
        apdu.buffer[ISO7816.OFFSET_LC] = (byte) length;
        if (length > 0) {
            System.arraycopy(command, start, apdu.buffer, ISO7816.OFFSET_CDATA, length);
        }
        apdu.incomingLength = (short) length;
        return apdu;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** The length of the command data, which is already in the buffer. */
    public short setIncomingAndReceive() {
        return incomingLength;
    }

    public short getIncomingLength() {
        return incomingLength;
    }

    public void setOutgoingAndSend(short bOffset, short length) {
        response = Arrays.copyOfRange(buffer, bOffset, bOffset + length);
    }

    /** What the applet sent, for the runtime. */
    public byte[] getResponse() {
        // A copy, so the caller cannot alter the stored answer.
        return response.clone();
    }
}
