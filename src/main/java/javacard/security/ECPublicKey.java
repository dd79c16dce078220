package javacard.security;

/**
 * Adds the public point W to the curve parameters. It is set from an explicit length and read back
 * big endian, and the getter returns its byte length.
 */
public interface ECPublicKey extends ECKey, PublicKey {
    /**
     * Returns in buffer the public value, W as a big endian encoded byte sequence.
     *
     * @param buffer
     *            the output buffer in which the value of this key's public value W is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's public value W.
     */
    public short getW(byte[] buffer, short offset);

    /**
     * Sets this key's W, public EC point parameter to the specified key parameter value.
     *
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setW(byte[] buffer, short offset, short length);
}
