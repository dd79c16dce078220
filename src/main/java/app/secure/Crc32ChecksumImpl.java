/*
 * Computes the ISO 3309 CRC-32 one bit at a time, least significant bit first. The register runs
 * across update calls until doFinal, which complements it, writes four bytes big-endian and
 * restarts from all ones.
 */
package app.secure;

import javacard.framework.Util;
import javacard.security.Checksum;
import javacard.security.CryptoException;

/**
 * ISO 3309 CRC-32 (reflected, polynomial 04C11DB7). Four bytes given to init continue a CRC
 * computed before.
 */
public class Crc32ChecksumImpl extends Checksum {
    /**
     * The running CRC before the final complement, using all 32 bits of the int.
     */
    private int register = 0xFFFFFFFF;

    @Override
    public short doFinal(byte[] inBuffer, short inOffset, short inLength, byte[] outBuffer, short outOffset) {
        update(inBuffer, inOffset, inLength);
        int value = ~register;
        register = 0xFFFFFFFF;
        // The high 16 bits are written first, then the low 16, so the four bytes come out
        // big-endian.
        Util.setShort(outBuffer, outOffset, (short) (value >>> 16));
        Util.setShort(outBuffer, (short) (outOffset + 2), (short) value);
        return 4;
    }

    @Override
    public byte getAlgorithm() {
        return ALG_ISO3309_CRC32;
    }

    @Override
    public void init(byte[] bArray, short bOff, short bLen) {
        if (bLen != 4) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        // The mask stops the sign extension of the low short from overwriting the high half; the
        // value is complemented, so passing a previous doFinal result continues that CRC.
        register = ~((Util.getShort(bArray, bOff) << 16) | (Util.getShort(bArray, (short) (bOff + 2)) & 0xFFFF));
    }

    @Override
    public void update(byte[] inBuffer, short inOffset, short inLength) {
        for (int i = inOffset; i < inOffset + inLength; i++) {
            register ^= inBuffer[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // 0xEDB88320 is 0x04C11DB7 with its 32 bits reversed, matching the LSB-first
                // shift.
                register = (register & 1) != 0 ? (register >>> 1) ^ 0xEDB88320 : register >>> 1;
            }
        }
    }
}
