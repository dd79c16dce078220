/*
 * Getters and setters for the five CRT components of an RSA private key; each getter writes one
 * value at offset and returns its length, and each setter reads length bytes from offset.
 */
package javacard.security;

public interface RSAPrivateCrtKey extends PrivateKey {
	public short getDP1(byte[] buffer, short offset);
    public short getDQ1(byte[] buffer, short offset);
    public short getP(byte[] buffer, short offset);
    public short getPQ(byte[] buffer, short offset);
    public short getQ(byte[] buffer, short offset);
    public void setDP1(byte[] buffer, short offset, short length);
    public void setDQ1(byte[] buffer, short offset, short length);
    public void setP(byte[] buffer, short offset, short length);
    public void setPQ(byte[] buffer, short offset, short length);
    public void setQ(byte[] buffer, short offset, short length);
}
