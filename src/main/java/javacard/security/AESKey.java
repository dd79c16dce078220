package javacard.security;

/**
 * Key material moves without a length argument, so buffers must hold the whole key from the offset
 * on. getKey returns the number of bytes it wrote.
 */
public interface AESKey extends SecretKey {
    /**
     * Serializes all the key components to the destination buffer. Returns
     * number of bytes serialized.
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
     * Copies the key material from the input parameter buffer to the encapsulated key state.
     *
     * @param buffer
     *            The key input buffer
     * @param offset
     *            Offset in source buffer to start
     */
    public void setKey(byte[] buffer, short offset);
}
