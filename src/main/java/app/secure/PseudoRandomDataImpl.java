/*
 * Produces deterministic bytes from a SHA-256 digest generator in place of the secure source it
 * extends.
 */
package app.secure;

import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;

/**
 * Pseudo-random bytes from a hash chain: the same seed gives the same bytes.
 */
public class PseudoRandomDataImpl extends SecureRandomDataImpl {
    private final DigestRandomGenerator generator = new DigestRandomGenerator(new SHA256Digest());

    @Override
    public void generateData(byte[] buffer, short offset, short length) {
        generator.nextBytes(buffer, offset, length);
    }

    @Override
    public void setSeed(byte[] buffer, short offset, short length) {
        // Seed material is added to what the generator already holds rather than replacing it, so
        // repeated calls build on each other.
        generator.addSeedMaterial(Arrays.copyOfRange(buffer, offset, offset + length));
    }
}
