/*
 * Computes the ISO 3309 CRC-16 one bit at a time, least significant bit first. The register runs
 * across update calls until doFinal, which complements it, writes two bytes and starts again from
 * 0xFFFF.
 */
package app.secure;

import javacard.framework.Util;
import javacard.security.Checksum;
import javacard.security.CryptoException;

/**
 * ISO 3309 CRC-16 (reflected, polynomial 1021). Two bytes given to init continue a CRC computed
 * before.
 */
public class Crc16ChecksumImpl extends Checksum {
    /**
     * The running CRC before the final complement; only the low 16 bits are ever set.
     */
    private int register = 0xFFFF;

    @Override
    public short doFinal(byte[] inBuffer, short inOffset, short inLength, byte[] outBuffer, short outOffset) {
        update(inBuffer, inOffset, inLength);
        short value = (short) ~register;
        register = 0xFFFF;
        // The result is written big-endian.
        Util.setShort(outBuffer, outOffset, value);
        return 2;
    }

    @Override
    public byte getAlgorithm() {
        return ALG_ISO3309_CRC16;
    }

    @Override
    public void init(byte[] bArray, short bOff, short bLen) {
        if (bLen != 2) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        // Stores the complement, so passing a previous doFinal result continues that CRC as if its
        // data had been fed here.
        register = ~Util.getShort(bArray, bOff) & 0xFFFF;
    }

    @Override
    public void update(byte[] inBuffer, short inOffset, short inLength) {
        for (int i = inOffset; i < inOffset + inLength; i++) {
            register ^= inBuffer[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // 0x8408 is 0x1021 with its 16 bits reversed, as the LSB-first shift requires.
                register = (register & 1) != 0 ? (register >>> 1) ^ 0x8408 : register >>> 1;
            }
        }
    }
}
