/*
 * Signs and verifies with the RSA and ECDSA schemes that Java Card's Signature names, by wrapping
 * BouncyCastle signers. The algorithm is fixed at construction. Each init builds a new signer for
 * that algorithm, sets it up for signing or verifying with the key's parameters, and works out the
 * signature length. update feeds message bytes to the signer, and sign or verify feed the last
 * chunk before producing or checking the signature. Calling update, sign or verify before any init
 * throws INVALID_INIT.
 */
package app.secure;

import java.util.Arrays;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.MessageDigest;
import javacard.security.Signature;

import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * RSA signatures (PKCS#1 v1.5 with SHA-1, MD5 or RIPEMD-160; ISO 9796-2 with SHA-1 or RIPEMD-160)
 * and ECDSA with SHA-1 or SHA-256, in DER.
 */
public class AsymmetricSignatureImpl extends Signature {
    /**
     * One of the Signature ALG_ constants; newSigner accepts only seven of them.
     */
    private final byte algorithm;
    /**
     * Null until the first init; each init replaces it, so any message bytes fed earlier are
     * dropped.
     */
    private Signer signer;
    private byte mode;
    /**
     * Zero until init; for example, a 2048-bit RSA key gives 256 and a 256-bit EC key gives 2 * 32
     * + 9 = 73.
     */
    private short length;

    public AsymmetricSignatureImpl(byte algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Maps the algorithm to a signer plus digest, with MessageDigestImpl.digestFor providing the
     * BouncyCastle digest. For the ISO 9796-2 cases, true selects the implicit trailer.
     */
    private Signer newSigner() {
        switch (algorithm) {
            case ALG_RSA_SHA_PKCS1:
                return new RSADigestSigner(MessageDigestImpl.digestFor(MessageDigest.ALG_SHA));
            case ALG_RSA_MD5_PKCS1:
                return new RSADigestSigner(MessageDigestImpl.digestFor(MessageDigest.ALG_MD5));
            case ALG_RSA_RIPEMD160_PKCS1:
                return new RSADigestSigner(MessageDigestImpl.digestFor(MessageDigest.ALG_RIPEMD160));
            case ALG_RSA_SHA_ISO9796:
                return new ISO9796d2Signer(new RSAEngine(), MessageDigestImpl.digestFor(MessageDigest.ALG_SHA), true);
            case ALG_RSA_RIPEMD160_ISO9796:
                return new ISO9796d2Signer(new RSAEngine(), MessageDigestImpl.digestFor(MessageDigest.ALG_RIPEMD160), true);
            case ALG_ECDSA_SHA:
                return new DSADigestSigner(new ECDSASigner(), MessageDigestImpl.digestFor(MessageDigest.ALG_SHA));
            case ALG_ECDSA_SHA_256:
                return new DSADigestSigner(new ECDSASigner(), MessageDigestImpl.digestFor(MessageDigest.ALG_SHA_256));
            default:
                // throwIt throws, so the return null below is never reached; Java still needs a
                // return on this path.
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    /** The signature's length: the modulus for RSA, at most that of a DER ECDSA signature. */
    @Override
    public short getLength() {
        return length;
    }

    @Override
    public void init(Key theKey, byte theMode) {
        // A key from another implementation, or one with unset components, is rejected before a
        // signer is built.
        if (!(theKey instanceof KeyImpl) || !theKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        signer = newSigner();
        // Any mode other than MODE_SIGN sets the signer up for verifying, and sign then throws
        // because mode is not MODE_SIGN.
        signer.init(theMode == MODE_SIGN, ((KeyImpl) theKey).getParameters());
        mode = theMode;
        // Rounds the key size up to whole bytes, for example 1023 bits becomes 128 bytes; RSA keys
        // use it as is, and any other key gets the DER ECDSA bound.
        int bytes = (theKey.getSize() + 7) / 8;
        length = (short) (theKey instanceof RSAKeyImpl || theKey instanceof RSACrtPrivateKeyImpl ? bytes : 2 * bytes + 9);
    }

    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) {
        // Algorithm-specific parameters are not supported, so this overload always fails.
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) {
        if (signer == null || mode != MODE_SIGN) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        update(inBuff, inOffset, inLength);
        try {
            byte[] signature = signer.generateSignature();
            // The caller's buffer must have room for signature.length bytes from sigOffset, or
            // arraycopy throws.
            System.arraycopy(signature, 0, sigBuff, sigOffset, signature.length);
            return (short) signature.length;
        } catch (org.bouncycastle.crypto.CryptoException e) {
            // BouncyCastle's checked failure is reported as the Java Card ILLEGAL_USE reason.
            throw new CryptoException(CryptoException.ILLEGAL_USE);
        }
    }

    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) {
        if (signer == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        signer.update(inBuff, inOffset, inLength);
    }

    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) {
        if (signer == null || mode != MODE_VERIFY) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        update(inBuff, inOffset, inLength);
        // Only the sigLength bytes from sigOffset are passed to the signer as the signature to
        // check.
        return signer.verifySignature(Arrays.copyOfRange(sigBuff, sigOffset, sigOffset + sigLength));
    }
}
