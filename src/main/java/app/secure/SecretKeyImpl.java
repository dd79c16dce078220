/*
 * Holds a DES or AES key as a raw byte array, with null meaning unset, and hands it to Bouncy
 * Castle as a KeyParameter. The cipher and MAC classes call the static parametersOf and engineFor
 * in init: the first checks the key and yields its parameters, and the second picks the engine
 * from the algorithm flag and the key's length.
 */
package app.secure;

import java.util.Arrays;

import javacard.security.AESKey;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.Key;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A DES or AES key.
 */
public class SecretKeyImpl extends KeyImpl implements DESKey, AESKey {
    private byte[] key;

    public SecretKeyImpl(byte type, short bits) {
        super(type, bits);
    }

    @Override
    public byte getKey(byte[] buffer, short offset) {
        if (key == null) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        System.arraycopy(key, 0, buffer, offset, key.length);
        return (byte) key.length;
    }

    @Override
    public void setKey(byte[] buffer, short offset) {
        // Takes size / 8 bytes from offset, so with size 128 this reads 16 bytes; the buffer must
        // hold that many.
        key = Arrays.copyOfRange(buffer, offset, offset + size / 8);
    }

    @Override
    public boolean isInitialized() {
        return key != null;
    }

    @Override
    public void clearKey() {
        if (key != null) {
            // Overwrites the old bytes before the reference is dropped.
            Arrays.fill(key, (byte) 0);
        }
        key = null;
    }

    @Override
    public CipherParameters getParameters() {
        if (key == null) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new KeyParameter(key);
    }

    /** A set secret key's parameters; any other key fails with UNINITIALIZED_KEY. */
    static KeyParameter parametersOf(Key key) {
        if (!(key instanceof SecretKeyImpl) || !key.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return (KeyParameter) ((SecretKeyImpl) key).getParameters();
    }

    /** The block cipher for the key: AES, or single or triple DES by the key's length. */
    static BlockCipher engineFor(KeyParameter key, boolean aes) {
        // Example: an 8-byte key gives single DES, and a 16- or 24-byte key gives triple DES; with
        // aes true the length is not looked at.
        return aes ? AESEngine.newInstance() : key.getKey().length == 8 ? new DESEngine() : new DESedeEngine();
    }

    @Override
    public void setParameters(CipherParameters parameters) {
        key = ((KeyParameter) parameters).getKey().clone();
    }
}
