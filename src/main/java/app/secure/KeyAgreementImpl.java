/*
 * Computes an EC Diffie-Hellman secret with BouncyCastle from the private key set by init and a
 * peer's encoded public point. init takes the private key's parameters once. Each generateSecret
 * call then decodes the peer point on that key's curve, runs the agreement, pads the x coordinate
 * to the field size and hashes it unless the plain variant was chosen.
 */
package app.secure;

import java.math.BigInteger;
import java.util.Arrays;

import javacard.security.CryptoException;
import javacard.security.KeyAgreement;
import javacard.security.MessageDigest;
import javacard.security.PrivateKey;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * EC Diffie-Hellman: the shared x coordinate, as SHA-1 of it (DH and, with the cofactor, DHC) or
 * plain.
 */
public class KeyAgreementImpl extends KeyAgreement {
    private final byte algorithm;
    private ECPrivateKeyParameters privateKey;

    public KeyAgreementImpl(byte algorithm) {
        // Only the two hashed variants and the plain one are accepted; anything else throws
        // NO_SUCH_ALGORITHM.
        if (algorithm != ALG_EC_SVDP_DH && algorithm != ALG_EC_SVDP_DHC && algorithm != ALG_EC_SVDP_DH_PLAIN) {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        this.algorithm = algorithm;
    }

    @Override
    public void init(PrivateKey key) {
        // Only this library's EC private keys with their value set are accepted; any other key
        // throws ILLEGAL_VALUE.
        if (!(key instanceof ECPrivateKeyImpl) || !key.isInitialized()) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        privateKey = (ECPrivateKeyParameters) ((ECPrivateKeyImpl) key).getParameters();
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public short generateSecret(byte[] publicData, short publicOffset, short publicLength, byte[] secret, short secretOffset) {
        if (privateKey == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        ECPublicKeyParameters peer = new ECPublicKeyParameters(privateKey.getParameters().getCurve()
                .decodePoint(Arrays.copyOfRange(publicData, publicOffset, publicOffset + publicLength)), privateKey.getParameters());
        // DHC uses the cofactor agreement, which also multiplies by the curve's cofactor. DH and
        // DH_PLAIN share the basic agreement.
        BasicAgreement agreement = algorithm == ALG_EC_SVDP_DHC ? new ECDHCBasicAgreement() : new ECDHBasicAgreement();
        agreement.init(privateKey);
        BigInteger x = agreement.calculateAgreement(peer);
        // x is left-padded to the field size in bytes, so a 256-bit curve always yields 32 bytes
        // even when x has leading zero bytes.
        byte[] shared = BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), x);
        if (algorithm != ALG_EC_SVDP_DH_PLAIN) {
            Digest sha = MessageDigestImpl.digestFor(MessageDigest.ALG_SHA);
            sha.update(shared, 0, shared.length);
            // The SHA-1 output replaces the padded x, so the hashed variants always return 20
            // bytes.
            shared = new byte[sha.getDigestSize()];
            sha.doFinal(shared, 0);
        }
        // The caller's buffer needs room for the returned length, starting at secretOffset.
        System.arraycopy(shared, 0, secret, secretOffset, shared.length);
        return (short) shared.length;
    }
}
