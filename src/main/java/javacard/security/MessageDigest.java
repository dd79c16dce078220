/*
 * Abstract hash API whose getInstance returns a MessageDigestImpl for the given algorithm code;
 * callers feed data with update and finish with doFinal, which writes the digest to the output
 * buffer.
 */
package javacard.security;

import app.secure.MessageDigestImpl;

public abstract class MessageDigest {
	public static final byte ALG_SHA = (byte) 0x01;
	public static final byte ALG_MD5 = (byte) 0x02;
	public static final byte ALG_RIPEMD160 = (byte) 0x03;
	public static final byte ALG_SHA_256 = (byte) 0x04;
	public static final short LENGTH_SHA = 20;
	
	protected MessageDigest () {
		
	}
	
	/**
	 * Shared instances are refused with NO_SUCH_ALGORITHM; the algorithm code itself is passed on
	 * without a check here.
	 */
	public static final MessageDigest getInstance(byte algorithm, boolean externalAccess) {
        if (externalAccess) {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return new MessageDigestImpl(algorithm);
    }
    
    public abstract short doFinal(byte[] inBuff, short inOffset,
            short inLength, byte[] outBuff, short outOffset);
    public abstract byte getAlgorithm();
    public abstract byte getLength();
    public abstract void reset();
    public abstract void update(byte[] inBuff, short inOffset, short inLength);
}
