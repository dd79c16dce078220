/*
 * Java Card ECPrivateKey whose private scalar lives in a KeyComponent, while the curve domain data
 * is handled by the ECKeyImpl superclass. It converts to and from Bouncy Castle
 * ECPrivateKeyParameters by pairing the scalar with the domain parameters.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public class ECPrivateKeyImpl extends ECKeyImpl implements ECPrivateKey {

    public ECPrivateKeyImpl(byte keyClass, short keyLength) {
        super(keyClass, keyLength);
    }

    @Override
    public CipherParameters getParameters() {
        // Both the domain and the scalar must be set, as isInitialized checks, or the call throws
        // CryptoException with UNINITIALIZED_KEY.
        if (!isInitialized()) CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        return new ECPrivateKeyParameters(keyImpl.getBigInteger(), getDomainParameters());
    }

    @Override
    public void setParameters(CipherParameters keyParameters) {
        // Any other CipherParameters type fails the cast with ClassCastException.
        keyImpl.setBigInteger(((ECPrivateKeyParameters) keyParameters).getD());
    }

    @Override
    public boolean isInitialized() {
        return (isDomainInitialized() && keyImpl.isInitialized());
    }

    @Override
    public short getS(byte[] buffer, short offset) {
        return keyImpl.getBytes(buffer, offset);
    }

    @Override
    public void setS(byte[] buffer, short offset, short length) {
        keyImpl.setBytes(buffer, offset, length);
    }

    @Override
    public void clearKey() {
        super.clearKey();
        keyImpl.clear();
    }

    public ECPrivateKeyImpl(ECPrivateKeyParameters key) {
        super(key);
        setParameters(key);
    }

    /**
     * Field initializers run after super(...) returns and before the constructor body, so
     * setParameters in the second constructor already sees this component.
     */
    public KeyComponent keyImpl = new KeyComponent();
}
