package app.secure;

import javacard.security.Key;

import org.bouncycastle.crypto.CipherParameters;

/**
 * A key of the card's runtime: its type and size, and its value as BouncyCastle parameters.
 */
public abstract class KeyImpl implements Key {
    protected final byte type;
    /**
     * The size is in bits and, like the type, is fixed at construction.
     */
    protected final short size;

    protected KeyImpl(byte type, short size) {
        this.type = type;
        this.size = size;
    }

    @Override
    public short getSize() {
        return size;
    }

    @Override
    public byte getType() {
        return type;
    }

    public abstract CipherParameters getParameters();

    public abstract void setParameters(CipherParameters parameters);
}
