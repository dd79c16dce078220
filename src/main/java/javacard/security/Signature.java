/*
 * Defines the signature and MAC algorithm codes and a factory that sends each supported code to
 * SymmetricSignatureImpl or AsymmetricSignatureImpl. Callers init the returned object with a key
 * and MODE_SIGN or MODE_VERIFY, pass data through update, then finish with sign or verify on the
 * last block.
 */
package javacard.security;

import app.secure.SymmetricSignatureImpl;
import app.secure.AsymmetricSignatureImpl;

public abstract class Signature {
	public static final byte ALG_DES_MAC4_NOPAD = (byte) 1;
	public static final byte ALG_DES_MAC8_NOPAD = (byte) 2;
	public static final byte ALG_DES_MAC4_ISO9797_M1 = (byte) 3;
	public static final byte ALG_DES_MAC8_ISO9797_M1 = (byte) 4;
	public static final byte ALG_DES_MAC4_ISO9797_M2 = (byte) 5;
	public static final byte ALG_DES_MAC8_ISO9797_M2 = (byte) 6;
	public static final byte ALG_DES_MAC4_PKCS5 = (byte) 7;
	public static final byte ALG_DES_MAC8_PKCS5 = (byte) 8;
	public static final byte ALG_RSA_SHA_ISO9796 = (byte) 9;
	public static final byte ALG_RSA_SHA_PKCS1 = (byte) 10;
	public static final byte ALG_RSA_MD5_PKCS1 = (byte) 11;
	public static final byte ALG_RSA_RIPEMD160_ISO9796 = (byte) 12;
	public static final byte ALG_RSA_RIPEMD160_PKCS1 = (byte) 13;
	public static final byte ALG_DSA_SHA = (byte) 14;
	public static final byte ALG_RSA_SHA_RFC2409 = (byte) 15;
	public static final byte ALG_RSA_MD5_RFC2409 = (byte) 16;
	public static final byte ALG_ECDSA_SHA = (byte) 17;
	public static final byte ALG_AES_MAC_128_NOPAD = (byte) 18;
	public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3 = (byte) 19;
	public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3 = (byte) 20;
	public static final byte ALG_RSA_SHA_PKCS1_PSS = (byte) 21;
    public static final byte ALG_RSA_MD5_PKCS1_PSS = (byte) 22;
    public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS = (byte) 23;
    public static final byte ALG_ECDSA_SHA_256 = (byte) 24;
	/**
	 * The cast wraps 209 to the byte -47, so this code is negative at run time, unlike codes 1 to
	 * 24.
	 */
	public static final byte ALG_RSA_SHA_ISO9796_MR = (byte) 209;
	public static final byte MODE_SIGN = 1;
	public static final byte MODE_VERIFY = 2;
	
	protected Signature () {
		
	}
	
	/**
	 * Shared instances are refused first. Only the listed codes build an object; the other defined
	 * codes, such as ALG_DSA_SHA, the RFC2409 and PSS variants, the ISO9797_1_M2_ALG3 MACs and
	 * ALG_RSA_SHA_ISO9796_MR, reach the default and raise NO_SUCH_ALGORITHM.
	 */
	public static final Signature getInstance(byte algorithm, boolean externalAccess) {
		Signature signature = null;
		if (externalAccess) {
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		switch (algorithm) {
		// Symmetric MAC codes, the eight DES MAC variants and the AES MAC, all go to
		// SymmetricSignatureImpl with the code passed through.
		case Signature.ALG_DES_MAC4_NOPAD:
		case Signature.ALG_DES_MAC8_NOPAD:
		case Signature.ALG_DES_MAC4_ISO9797_M1:
		case Signature.ALG_DES_MAC8_ISO9797_M1:
		case Signature.ALG_DES_MAC4_ISO9797_M2:
		case Signature.ALG_DES_MAC8_ISO9797_M2:
		case Signature.ALG_DES_MAC4_PKCS5:
		case Signature.ALG_DES_MAC8_PKCS5:
		case Signature.ALG_AES_MAC_128_NOPAD:
			signature = new SymmetricSignatureImpl(algorithm);
			break;
		// RSA and ECDSA codes, seven in all, go to AsymmetricSignatureImpl.
		case Signature.ALG_RSA_SHA_ISO9796:
		case Signature.ALG_RSA_MD5_PKCS1:
		case Signature.ALG_RSA_SHA_PKCS1:
		case Signature.ALG_ECDSA_SHA:
        case Signature.ALG_RSA_RIPEMD160_ISO9796:
        case Signature.ALG_RSA_RIPEMD160_PKCS1:
        case Signature.ALG_ECDSA_SHA_256:
			signature = new AsymmetricSignatureImpl(algorithm);
			break;
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		
		return signature;
	}
	
	public abstract byte getAlgorithm();
	public abstract short getLength();
	public abstract void init(Key theKey, byte theMode);
	public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen);
	public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset);
	public abstract void update(byte[] inBuff, short inOffset, short inLength);
	/**
	 * sigLength is given here because verify reads an existing signature, while sign returns the
	 * length it wrote.
	 */
	public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength);
	
	
}
