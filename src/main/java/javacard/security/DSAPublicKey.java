package javacard.security;

/**
 * Adds the public value y to the DSA domain parameters. Like them, it is set from an explicit
 * length and read back big endian, and the getter returns its byte length.
 */
public interface DSAPublicKey extends DSAKey, PublicKey {
    /**
     * Returns in <code>buffer</code> the public value <code>y</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's public value y is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's public value y.
     */
    public short getY(byte[] buffer, short offset);

    /**
     * Sets this key's <code>y</code> parameter to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setY(byte[] buffer, short offset, short length);
}
