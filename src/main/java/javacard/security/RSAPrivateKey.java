/*
 * Reads and writes the exponent and modulus of an RSA private key as byte sequences.
 */
package javacard.security;

public interface RSAPrivateKey extends PrivateKey {
    public short getExponent(byte[] buffer, short offset);
    public short getModulus(byte[] buffer, short offset);
    public void setExponent(byte[] buffer, short offset, short length);
    public void setModulus(byte[] buffer, short offset, short length);
}
