package javacard.security;

/**
 * Shared DSA domain parameters p, q and g, which DSAPrivateKey and DSAPublicKey extend with x and
 * y. Every value passes in and out as a big endian byte sequence. Setters take an explicit length.
 * Getters write starting at offset and return the number of bytes written as a short, so the
 * output buffer needs room for the whole parameter after the offset.
 */
public interface DSAKey {
    /**
     * Returns in <code>buffer</code> the base, <code>g</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter g is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter g.
     */
    public short getG(byte[] buffer, short offset);

    /**
     * Returns in <code>buffer</code> the modulus, <code>p</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter p is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter p.
     */
    public short getP(byte[] buffer, short offset);

    /**
     * Returns in <code>buffer</code> the subgroup order, <code>q</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter q is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter q.
     */
    public short getQ(byte[] buffer, short offset);

    /**
     * Sets this key's parameter <code>g</code> to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setG(byte[] buffer, short offset, short length);

    /**
     * Sets this key's parameter <code>p</code> to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setP(byte[] buffer, short offset, short length);

    /**
     * Sets this key's parameter <code>q</code> to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setQ(byte[] buffer, short offset, short length);
}
