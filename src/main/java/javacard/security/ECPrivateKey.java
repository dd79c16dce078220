package javacard.security;

/**
 * Adds the private value s to the curve parameters. It is set from an explicit length and read
 * back big endian, and the getter returns its byte length.
 */
public interface ECPrivateKey extends ECKey, PrivateKey {
    /**
     * Returns in <code>buffer</code> the private value, <code>s</code> as a big endian encoded byte sequence.
     *
     * @param buffer
     *            the output buffer in which the value of this key's private value s is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's private value s.
     */
    public short getS(byte[] buffer, short offset);

    /**
     * Sets this key's private value <code>s</code> to the specified key parameter value.
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setS(byte[] buffer, short offset, short length);
}
