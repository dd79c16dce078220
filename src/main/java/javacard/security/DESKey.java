package javacard.security;

/**
 * setKey takes no length, so the buffer must hold a full key of this key's size from the offset
 * on. getKey returns the bytes written.
 */
public interface DESKey extends SecretKey {
    /**
     * Serializes all the key components to the destination buffer. Returns number
     * of bytes serialized.
     * 
     * @param buffer
     *            The key material destination buffer
     * @param offset
     *            Offset in destination buffer to start
     * 
     * @return length of serialized key
     */
    public byte getKey(byte[] buffer, short offset);

    /**
     * Sets the key material from the given buffer.
     * 
     * @param buffer
     *            Buffer containing the key
     * @param offset
     *            offset in buffer
     */
    public void setKey(byte[] buffer, short offset);
}
