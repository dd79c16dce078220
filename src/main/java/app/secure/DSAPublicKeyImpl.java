/*
 * A DSA public key: the shared P, Q and G from DSAKeyImpl plus the public value Y. It converts to
 * and from BouncyCastle DSAPublicKeyParameters for the verifying code.
 */
package app.secure;

import javacard.security.DSAPublicKey;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DSAPublicKeyImpl extends DSAKeyImpl implements DSAPublicKey {
    private final KeyComponent y = new KeyComponent();

    public DSAPublicKeyImpl(short bits) {
        super(KeyBuilder.TYPE_DSA_PUBLIC, bits);
    }

    @Override
    public short getY(byte[] buffer, short offset) {
        return y.getBytes(buffer, offset);
    }

    @Override
    public void setY(byte[] buffer, short offset, short length) {
        y.setBytes(buffer, offset, length);
    }

    @Override
    public boolean isInitialized() {
        // Needs P, Q, G and Y all set.
        return isDomainInitialized() && y.isInitialized();
    }

    @Override
    public void clearKey() {
        super.clearKey();
        y.clear();
    }

    @Override
    public CipherParameters getParameters() {
        // Builds the BouncyCastle key from Y and the current domain each time it is called.
        return new DSAPublicKeyParameters(y.getBigInteger(), getDomainParameters());
    }

    @Override
    public void setParameters(CipherParameters parameters) {
        // Any other parameter type throws ClassCastException here.
        DSAPublicKeyParameters key = (DSAPublicKeyParameters) parameters;
        setDomainParameters(key.getParameters());
        y.setBigInteger(key.getY());
    }
}
