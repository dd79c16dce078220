/*
 * Adds the public point W to the EC domain and converts the whole key to and from BouncyCastle
 * public-key parameters. isInitialized needs both the domain and W, and clearKey drops both.
 */
package app.secure;

import java.util.Arrays;

import javacard.security.CryptoException;
import javacard.security.ECPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * Public EC key: the point W, uncompressed.
 */
public class ECPublicKeyImpl extends ECKeyImpl implements ECPublicKey {
    private final KeyComponent w = new KeyComponent();

    public ECPublicKeyImpl(byte type, short bits) {
        super(type, bits);
    }

    @Override
    public short getW(byte[] buffer, short offset) {
        return w.getBytes(buffer, offset);
    }

    @Override
    public void setW(byte[] buffer, short offset, short length) {
        w.setBytes(buffer, offset, length);
    }

    @Override
    public boolean isInitialized() {
        return isDomainInitialized() && w.isInitialized();
    }

    @Override
    public void clearKey() {
        super.clearKey();
        w.clear();
    }

    @Override
    public CipherParameters getParameters() {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        ECDomainParameters domain = getDomainParameters();
        // Sized like the buffer for G in getDomainParameters, an uncompressed point of the key's
        // size. It is then trimmed to W's real length before decoding.
        byte[] point = new byte[(size + 7) / 8 * 2 + 1];
        short length = w.getBytes(point, (short) 0);
        return new ECPublicKeyParameters(domain.getCurve().decodePoint(Arrays.copyOf(point, length)), domain);
    }

    @Override
    public void setParameters(CipherParameters parameters) {
        // Any other parameter type fails this cast with a ClassCastException. The domain is
        // written before W, and W is stored uncompressed.
        ECPublicKeyParameters key = (ECPublicKeyParameters) parameters;
        setDomainParameters(key.getParameters());
        byte[] point = key.getQ().getEncoded(false);
        w.setBytes(point, (short) 0, (short) point.length);
    }
}
