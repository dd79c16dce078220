/*
 * Adapts BouncyCastle digests to the Java Card MessageDigest API. digestFor maps an algorithm code
 * to a fresh digest object, and KeyAgreementImpl also calls it to get SHA-1.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class MessageDigestImpl extends MessageDigest {
    private final byte algorithm;
    private final Digest digest;

    public MessageDigestImpl(byte algorithm) {
        this.algorithm = algorithm;
        this.digest = digestFor(algorithm);
    }

    static Digest digestFor(byte algorithm) {
        switch (algorithm) {
            case ALG_SHA:
                return new SHA1Digest();
            case ALG_MD5:
                return new MD5Digest();
            case ALG_RIPEMD160:
                return new RIPEMD160Digest();
            case ALG_SHA_256:
                return new SHA256Digest();
            default:
                // throwIt always throws, so this return only satisfies the compiler.
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }

    @Override
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        digest.update(inBuff, inOffset, inLength);
        // BouncyCastle's doFinal also resets the digest, so the same object can hash the next
        // message. The output buffer needs getLength bytes from outOffset.
        return (short) digest.doFinal(outBuff, outOffset);
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public byte getLength() {
        // This is 20 bytes for SHA-1 and RIPEMD-160, 16 for MD5 and 32 for SHA-256.
        return (byte) digest.getDigestSize();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) {
        digest.update(inBuff, inOffset, inLength);
    }
}
