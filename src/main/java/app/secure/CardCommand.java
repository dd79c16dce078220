/*
 * Parses a raw command APDU into header bytes, an optional data field and an optional trailing Le
 * byte, then exposes each field through the CommandApdu getters.
 */
package app.secure;

import java.util.Arrays;

public class CardCommand implements CommandApdu {
    private byte le = 0x0;
    private byte[] bytes;

    public CardCommand(byte[] data) {
        if (data.length == 5) {
            bytes = Arrays.copyOf(data, data.length - 1);
            le = data[data.length - 1];
        } else if (data.length > 4 && data.length > ((int) data[4] & 0xFF) + 5) {
            bytes = Arrays.copyOf(data, data.length - 1);
            le = data[data.length - 1];
        } else {
            bytes = Arrays.copyOf(data, data.length);
        }
    }

    @Override
    public byte getCla() {
        return bytes[0];
    }

    @Override
    public short getLe() {
        return (short) (le & 0xFF);
    }

    @Override
    public byte getP2() {
        return bytes[3];
    }

    @Override
    public byte getIns() {
        return bytes[1];
    }

    @Override
    public int getLc() {
        if (bytes.length <= 4) {
            return 0;
        } else {
            return (bytes[4] & 0xFF);
        }
    }

    @Override
    public byte getP1() {
        return bytes[2];
    }

    @Override
    public byte[] getData() {
        return bytes.length <= 5 ? new byte[0] : Arrays.copyOfRange(bytes, 5, bytes.length);
    }
}
