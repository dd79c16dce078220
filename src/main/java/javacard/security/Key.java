package javacard.security;

/**
 * The <code>Key</code> is the base interface for all keys.
 */
public interface Key {
    /**
     * Clears the key.
     */
    public void clearKey();

    /**
     * Returns the size of this key, in bits.
     *
     * @return size in bits of this key
     */
    public short getSize();

    /**
     * Returns the type of this key.
     *
     * @return the key type
     */
    public byte getType();

    /**
     * Returns <code>true</code> if the key has been initialized.
     *
     * @return <code>true</code> if the key has been initialized.
     */
    public boolean isInitialized();
}
