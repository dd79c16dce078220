package app.secure;

import java.math.BigInteger;
import java.util.Arrays;

import javacard.security.CryptoException;

import org.bouncycastle.util.BigIntegers;

/**
 * One value of a key (a modulus, an exponent, a coordinate), kept as unsigned big-endian bytes.
 */
public class KeyComponent {
    private byte[] value;

    public BigInteger getBigInteger() {
        if (value == null) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // Signum 1 reads the bytes as unsigned, so a first byte of 0x80 still gives a positive
        // number.
        return new BigInteger(1, value);
    }

    public void setBigInteger(BigInteger number) {
        // No sign byte is stored: 255 becomes the single byte 0xFF, not 0x00 0xFF.
        value = BigIntegers.asUnsignedByteArray(number);
    }

    /** Copies the value into buffer at offset; returns its length. */
    public short getBytes(byte[] buffer, short offset) {
        if (value == null) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        System.arraycopy(value, 0, buffer, offset, value.length);
        return (short) value.length;
    }

    public void setBytes(byte[] buffer, short offset, short length) {
        // This is a copy, so later changes to the caller's buffer do not reach the key.
        value = Arrays.copyOfRange(buffer, offset, offset + length);
    }

    public void clear() {
        if (value != null) {
            Arrays.fill(value, (byte) 0);
        }
        value = null;
    }

    public boolean isInitialized() {
        return value != null;
    }
}
