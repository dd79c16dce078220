package javacard.security;

/**
 * Elliptic curve domain parameters shared by EC public and private keys. The field is either a
 * prime p, set through setFieldFP, or a binary field given by reduction elements. One setFieldF2M
 * overload takes a single element and the other takes three, passed in the order ks2, ks1, ks0.
 * The base point g is exchanged only in uncompressed form. The cofactor k is a plain short rather
 * than a byte sequence. All other parameters are big endian bytes, and their getters return the
 * number of bytes written at offset.
 */
public interface ECKey {
    /**
     * Returns in <code>buffer</code> the coefficient, <code>a</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter a is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter a.
     */
    public short getA(byte[] buffer, short offset);

    /**
     * Returns in <code>buffer</code> the coefficient, <code>b</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter b is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter b.
     */
    public short getB(byte[] buffer, short offset);

    /**
     * Returns in <code>buffer</code> the field , <code>f</code> as a big endian encoded byte sequence.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's field is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's field.
     */
    public short getField(byte[] buffer, short offset);

    /**
     * Returns in <code>buffer</code> the base point , <code>g</code> as a big endian encoded byte sequence, in the uncompressed form only.
     * 
     * @param buffer
     *            the output buffer in which the value of this key's parameter g is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter g.
     */
    public short getG(byte[] buffer, short offset);

    /**
     *
     * @return the cofactor, <code>k</code>
     */
    public short getK();

    /**
     * Returns in <code>buffer</code> the order of the base point, <code>r</code> as a big endian encoded byte sequence.
     *
     * @param buffer
     *            the output buffer in which the value of this key's parameter r is returned.
     * @param offset
     *            the starting offset within <code>buffer</code>.
     * @return the length of this key's parameter r.
     */
    public short getR(byte[] buffer, short offset);

    /**
     * Sets this key's parameter <code>a</code> to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setA(byte[] buffer, short offset, short length);

    /**
     * Sets this key's parameter <code>b</code> to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setB(byte[] buffer, short offset, short length);

    /**
     * Sets this key's <code>f2m</code> field element polynomial specified by three reduction elements to the specified field element values.
     * 
     * @param ks2
     *            the first reduction element value
     * @param ks1
     *            the second reduction element value
     * @param ks0
     *            the third reduction element value
     */
    public void setFieldF2M(short ks2, short ks1, short ks0);

    /**
     * Sets this key's <code>f2m</code> field element bit length reduction polynomial to the specified field element.
     * 
     * @param ks
     *            the reduction element value
     */
    public void setFieldF2M(short ks);

    /**
     * Sets this key's <code>fp</code> field element modulo p prime to the specified field element value.
     * 
     * @param buffer
     *            the buffer containing the field value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setFieldFP(byte[] buffer, short offset, short length);

    /**
     * Sets this key's <code>g</code> parameter to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value in uncompressed form only.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setG(byte[] buffer, short offset, short length);

    /**
     * Sets this key's <code>k</code> parameter to the specified cofactor value.
     * 
     * @param k
     *            the cofactor value
     */
    public void setK(short k);

    /**
     * Sets this key's <code>r</code> parameter to the specified key parameter value.
     * 
     * @param buffer
     *            the buffer containing the key parameter value.
     * @param offset
     *            the offset within <code>buffer</code> where the parameter value starts.
     * @param length
     *            the length of the parameter value.
     */
    public void setR(byte[] buffer, short offset, short length);
}
