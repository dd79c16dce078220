/*
 * A DSA private key: the shared P, Q and G from DSAKeyImpl plus the private value X. It converts
 * to and from BouncyCastle DSAPrivateKeyParameters for the signing code.
 */
package app.secure;

import javacard.security.DSAPrivateKey;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

public class DSAPrivateKeyImpl extends DSAKeyImpl implements DSAPrivateKey {
    private final KeyComponent x = new KeyComponent();

    public DSAPrivateKeyImpl(short bits) {
        super(KeyBuilder.TYPE_DSA_PRIVATE, bits);
    }

    @Override
    public short getX(byte[] buffer, short offset) {
        return x.getBytes(buffer, offset);
    }

    @Override
    public void setX(byte[] buffer, short offset, short length) {
        x.setBytes(buffer, offset, length);
    }

    @Override
    public boolean isInitialized() {
        // Needs P, Q, G and X all set.
        return isDomainInitialized() && x.isInitialized();
    }

    @Override
    public void clearKey() {
        super.clearKey();
        x.clear();
    }

    @Override
    public CipherParameters getParameters() {
        // Builds the BouncyCastle key from X and the current domain each time it is called.
        return new DSAPrivateKeyParameters(x.getBigInteger(), getDomainParameters());
    }

    @Override
    public void setParameters(CipherParameters parameters) {
        // Any other parameter type throws ClassCastException here.
        DSAPrivateKeyParameters key = (DSAPrivateKeyParameters) parameters;
        setDomainParameters(key.getParameters());
        x.setBigInteger(key.getX());
    }
}
