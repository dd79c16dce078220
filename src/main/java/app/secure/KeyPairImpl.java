/*
 * Creates a matching public and private key object, then fills both with a freshly generated
 * BouncyCastle key pair. The algorithm comes from the constructor argument or, when existing keys
 * are passed in, from the public key's class. generator picks RSA, DSA or EC generation from that
 * public key and reuses any domain the key already holds. generateKeyPair then writes the public
 * key first and the private key second, each through its setParameters.
 */
package app.secure;

import java.math.BigInteger;
import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.KeyPair;
import javacard.security.PrivateKey;
import javacard.security.PublicKey;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

/**
 * Generates key pairs into the runtime's key objects. A public key whose domain is already set
 * keeps it; an EC key without one gets the named prime curve of its size.
 */
public class KeyPairImpl {
    private final byte algorithm;
    private final KeyImpl publicKey;
    private final KeyImpl privateKey;

    public KeyPairImpl(byte algorithm, short keyLength) {
        this.algorithm = algorithm;
        switch (algorithm) {
            case KeyPair.ALG_RSA:
            case KeyPair.ALG_RSA_CRT:
                // Keys are built unencrypted with the requested length, and that length later sets
                // the generated key's size in bits.
                publicKey = (KeyImpl) KeyBuilder.buildKey(KeyBuilder.TYPE_RSA_PUBLIC, keyLength, false);
                // ALG_RSA pairs the public key with a plain private key; ALG_RSA_CRT pairs it with
                // a CRT private key.
                privateKey = (KeyImpl) KeyBuilder.buildKey(algorithm == KeyPair.ALG_RSA
                        ? KeyBuilder.TYPE_RSA_PRIVATE : KeyBuilder.TYPE_RSA_CRT_PRIVATE, keyLength, false);
                break;
            case KeyPair.ALG_DSA:
                publicKey = (KeyImpl) KeyBuilder.buildKey(KeyBuilder.TYPE_DSA_PUBLIC, keyLength, false);
                privateKey = (KeyImpl) KeyBuilder.buildKey(KeyBuilder.TYPE_DSA_PRIVATE, keyLength, false);
                break;
            case KeyPair.ALG_EC_FP:
                publicKey = (KeyImpl) KeyBuilder.buildKey(KeyBuilder.TYPE_EC_FP_PUBLIC, keyLength, false);
                privateKey = (KeyImpl) KeyBuilder.buildKey(KeyBuilder.TYPE_EC_FP_PRIVATE, keyLength, false);
                break;
            default:
                throw new CryptoException(CryptoException.NO_SUCH_ALGORITHM);
        }
    }

    public KeyPairImpl(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = (KeyImpl) publicKey;
        this.privateKey = (KeyImpl) privateKey;
        // Any public key that is neither RSA nor DSA is taken to be EC over a prime field.
        this.algorithm = publicKey instanceof RSAKeyImpl ? KeyPair.ALG_RSA
                : publicKey instanceof DSAPublicKeyImpl ? KeyPair.ALG_DSA : KeyPair.ALG_EC_FP;
    }

    private AsymmetricCipherKeyPairGenerator generator() {
        // A new random source is made for each call.
        SecureRandom random = new SecureRandom();
        int bits = publicKey.getSize();
        if (publicKey instanceof RSAKeyImpl) {
            RSAKeyPairGenerator rsa = new RSAKeyPairGenerator();
            // The public exponent is 65537, and the prime tests use certainty 80.
            rsa.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, bits, 80));
            return rsa;
        }
        if (publicKey instanceof DSAPublicKeyImpl) {
            DSAPublicKeyImpl dsaKey = (DSAPublicKeyImpl) publicKey;
            DSAParameters domain;
            // Existing DSA domain parameters are reused, so the new key shares them. Otherwise new
            // parameters are generated for the key's size with certainty 80.
            if (dsaKey.isDomainInitialized()) {
                domain = dsaKey.getDomainParameters();
            } else {
                DSAParametersGenerator parameters = new DSAParametersGenerator();
                parameters.init(bits, 80, random);
                domain = parameters.generateParameters();
            }
            DSAKeyPairGenerator dsa = new DSAKeyPairGenerator();
            dsa.init(new DSAKeyGenerationParameters(random, domain));
            return dsa;
        }
        // Every remaining key is cast to an EC key, so a key of any other class fails here with a
        // ClassCastException.
        ECKeyImpl ecKey = (ECKeyImpl) publicKey;
        ECDomainParameters domain;
        if (ecKey.isDomainInitialized()) {
            domain = ecKey.getDomainParameters();
        } else {
            // The curve name follows the size: 256 bits gives secp256r1. A size with no such named
            // curve, such as 200, yields null and then ILLEGAL_VALUE.
            X9ECParameters curve = ECNamedCurveTable.getByName("secp" + bits + "r1");
            if (curve == null) {
                throw new CryptoException(CryptoException.ILLEGAL_VALUE);
            }
            domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        }
        ECKeyPairGenerator ec = new ECKeyPairGenerator();
        ec.init(new ECKeyGenerationParameters(domain, random));
        return ec;
    }

    public void generateKeyPair() {
        AsymmetricCipherKeyPair pair = generator().generateKeyPair();
        // The public key is set before the private key. For an EC public key this also overwrites
        // its domain with the one just used.
        publicKey.setParameters(pair.getPublic());
        privateKey.setParameters(pair.getPrivate());
    }

    public PrivateKey getPrivateKey() {
        return (PrivateKey) privateKey;
    }

    public PublicKey getPublicKey() {
        return (PublicKey) publicKey;
    }
}
