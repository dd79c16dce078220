/*
 * Adapts an RSA key between the Java Card key interfaces and Bouncy Castle. The modulus and
 * exponent sit in two KeyComponent fields that the get and set methods pass straight through to,
 * and getParameters and setParameters move them to and from RSAKeyParameters. One class answers as
 * both private and public key; the flag fixed at construction picks the KeyBuilder type and marks
 * the Bouncy Castle parameters private or public.
 */
package app.secure;

import javacard.security.KeyBuilder;
import javacard.security.RSAPrivateKey;
import javacard.security.RSAPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * An RSA key by modulus and exponent, public or private.
 */
public class RSAKeyImpl extends KeyImpl implements RSAPrivateKey, RSAPublicKey {
    private final boolean isPrivate;
    protected final KeyComponent modulus = new KeyComponent();
    protected final KeyComponent exponent = new KeyComponent();

    public RSAKeyImpl(boolean isPrivate, short bits) {
        super(isPrivate ? KeyBuilder.TYPE_RSA_PRIVATE : KeyBuilder.TYPE_RSA_PUBLIC, bits);
        this.isPrivate = isPrivate;
    }

    @Override
    public short getExponent(byte[] buffer, short offset) {
        return exponent.getBytes(buffer, offset);
    }

    @Override
    public short getModulus(byte[] buffer, short offset) {
        return modulus.getBytes(buffer, offset);
    }

    @Override
    public void setExponent(byte[] buffer, short offset, short length) {
        exponent.setBytes(buffer, offset, length);
    }

    @Override
    public void setModulus(byte[] buffer, short offset, short length) {
        modulus.setBytes(buffer, offset, length);
    }

    @Override
    public boolean isInitialized() {
        // Both parts must be set, so a key with only a modulus still counts as uninitialised.
        return modulus.isInitialized() && exponent.isInitialized();
    }

    @Override
    public void clearKey() {
        modulus.clear();
        exponent.clear();
    }

    @Override
    public CipherParameters getParameters() {
        return new RSAKeyParameters(isPrivate, modulus.getBigInteger(), exponent.getBigInteger());
    }

    @Override
    public void setParameters(CipherParameters parameters) {
        // Any other parameter type fails here with ClassCastException before either component
        // changes.
        RSAKeyParameters rsa = (RSAKeyParameters) parameters;
        modulus.setBigInteger(rsa.getModulus());
        exponent.setBigInteger(rsa.getExponent());
    }
}
