/*
 * Same accessors as RSAPrivateKey, for the exponent and modulus of an RSA public key.
 */
package javacard.security;

public interface RSAPublicKey extends PublicKey{
    public short getExponent(byte[] buffer, short offset);
    public short getModulus(byte[] buffer, short offset);
    public void setExponent(byte[] buffer, short offset, short length);
    public void setModulus(byte[] buffer, short offset, short length);
}
