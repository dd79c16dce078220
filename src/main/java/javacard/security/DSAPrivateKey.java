package javacard.security;

/**
 * Adds the private value x to the DSA domain parameters. Like them, it is set from an explicit
 * length and read back big endian, and the getter returns its byte length.
 */
public interface DSAPrivateKey extends DSAKey, PrivateKey {
    /**
     * Returns in <code>buffer</code> the private value <code>x</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter x is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter x.
     */
    public short getX(byte[] buffer, short offset);

    /**
     * Sets this key's <code>x</code> parameter to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setX(byte[] buffer, short offset, short length);
}
