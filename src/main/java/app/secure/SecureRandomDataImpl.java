/*
 * Implements Java Card RandomData over one java.security.SecureRandom that both methods share.
 */
package app.secure;

import java.security.SecureRandom;
import java.util.Arrays;

import javacard.security.RandomData;

/**
 * Random bytes from the platform's secure generator; a seed adds to its entropy.
 */
public class SecureRandomDataImpl extends RandomData {
    protected final SecureRandom random = new SecureRandom();

    @Override
    public void generateData(byte[] buffer, short offset, short length) {
        // Draws into a fresh array of length bytes, then copies it in at offset; a negative length
        // throws NegativeArraySizeException.
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buffer, offset, length);
    }

    @Override
    public void setSeed(byte[] buffer, short offset, short length) {
        random.setSeed(Arrays.copyOfRange(buffer, offset, offset + length));
    }
}
