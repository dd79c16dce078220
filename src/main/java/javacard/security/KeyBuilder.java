/*
 * Maps a key-type code and bit length to a new key object from app.secure. DES and AES types give
 * a SecretKeyImpl, RSA types an RSAKeyImpl or RSACrtPrivateKeyImpl, and DSA and EC types their own
 * key classes. Secret-key and EC lengths are checked against fixed lists and rejected with
 * ILLEGAL_VALUE, while an unknown type code raises NO_SUCH_ALGORITHM.
 */
package javacard.security;

import app.secure.DSAPrivateKeyImpl;
import app.secure.DSAPublicKeyImpl;
import app.secure.ECPrivateKeyImpl;
import app.secure.ECPublicKeyImpl;
import app.secure.KeyImpl;
import app.secure.RSACrtPrivateKeyImpl;
import app.secure.RSAKeyImpl;
import app.secure.SecretKeyImpl;

public class KeyBuilder {
	/**
	 * Type codes 1 to 15 select the switch branch in buildKey; each transient variant shares its
	 * branch with the plain DES or AES type and differs only in the code passed to SecretKeyImpl.
	 */
	public static final byte TYPE_DES_TRANSIENT_RESET = (byte) 1;
	public static final byte TYPE_DES_TRANSIENT_DESELECT = (byte) 2;
	public static final byte TYPE_DES = (byte) 3;
	public static final byte TYPE_RSA_PUBLIC = (byte) 4;
	public static final byte TYPE_RSA_PRIVATE = (byte) 5;
	public static final byte TYPE_RSA_CRT_PRIVATE = (byte) 6;
	public static final byte TYPE_DSA_PUBLIC = (byte) 7;
	public static final byte TYPE_DSA_PRIVATE = (byte) 8;
	public static final byte TYPE_EC_F2M_PUBLIC = (byte) 9;
	public static final byte TYPE_EC_F2M_PRIVATE = (byte) 10;
	public static final byte TYPE_EC_FP_PUBLIC = (byte) 11;
	public static final byte TYPE_EC_FP_PRIVATE = (byte) 12;
	public static final byte TYPE_AES_TRANSIENT_RESET = (byte) 13;
	public static final byte TYPE_AES_TRANSIENT_DESELECT = (byte) 14;
	public static final byte TYPE_AES = (byte) 15;
	/**
	 * Lengths are in bits. Several constants share a value, such as 128 for LENGTH_DES3_2KEY,
	 * LENGTH_EC_FP_128 and LENGTH_AES_128, so a length check compares numbers, not which constant
	 * a caller named.
	 */
	public static final short LENGTH_DES = 64;
	public static final short LENGTH_DES3_2KEY = 128;
	public static final short LENGTH_RSA_512 = 512;
	public static final short LENGTH_RSA_736 = 736;
	public static final short LENGTH_RSA_768 = 768;
	public static final short LENGTH_RSA_896 = 896;
	public static final short LENGTH_RSA_1024 = 1024;
	public static final short LENGTH_RSA_1280 = 1280;
	public static final short LENGTH_RSA_1536 = 1536;
	public static final short LENGTH_RSA_1984 = 1984;
	public static final short LENGTH_RSA_2048 = 2048;
	public static final short LENGTH_DSA_512 = 512;
	public static final short LENGTH_DSA_768 = 768;
	public static final short LENGTH_DSA_1024 = 1024;
	public static final short LENGTH_EC_F2M_113 = 113;
	public static final short LENGTH_EC_F2M_131 = 131;
	public static final short LENGTH_EC_F2M_163 = 163;
	public static final short LENGTH_EC_F2M_193 = 193;
	public static final short LENGTH_EC_FP_112 = 112;
	public static final short LENGTH_EC_FP_128 = 128;
	public static final short LENGTH_EC_FP_160 = 160;
	public static final short LENGTH_EC_FP_192 = 192;
	public static final short LENGTH_AES_128 = 128;
	public static final short LENGTH_AES_192 = 192;
    /**
     * Same value as LENGTH_AES_192 and LENGTH_EC_FP_192; the DES branch accepts it as a three-key
     * length.
     */
    public static final short LENGTH_DES3_3KEY = 192;
	public static final short LENGTH_AES_256 = 256;
	
	/**
	 * Returns a fresh key for keyType and keyLength in bits; keyEncryption is not read. Since
	 * throwIt throws a CryptoException, a rejected input leaves the method before the null return
	 * is reached.
	 */
	public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) {
		KeyImpl key = null;
		switch (keyType) {
			case TYPE_DES_TRANSIENT_RESET:
			case TYPE_DES_TRANSIENT_DESELECT:
			case TYPE_DES:
	            // DES accepts 64, 128 or 192 bits; for example 112 fails all three comparisons and
	            // raises ILLEGAL_VALUE.
	            if (keyLength != LENGTH_DES && keyLength != LENGTH_DES3_2KEY && keyLength != LENGTH_DES3_3KEY) {
	                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	            }
	            // The keyType is passed on, so the one constructor serves all three DES codes.
	            key = new SecretKeyImpl(keyType, keyLength);
	            break;
	            
			// RSA and DSA lengths are not checked here; keyLength reaches the constructor as
			// given. The boolean chooses private (true) or public (false).
			case TYPE_RSA_PUBLIC:
	            key = new RSAKeyImpl(false, keyLength);
	            break;
	            
			case TYPE_RSA_PRIVATE:
	            key = new RSAKeyImpl(true, keyLength);
	            break;
	            
			case TYPE_RSA_CRT_PRIVATE:
	            key = new RSACrtPrivateKeyImpl(keyLength);
	            break;
	            
			case TYPE_DSA_PUBLIC:
	            key = new DSAPublicKeyImpl(keyLength);
	            break;
	            
			case TYPE_DSA_PRIVATE:
	            key = new DSAPrivateKeyImpl(keyLength);
	            break;
	            
			case TYPE_EC_F2M_PUBLIC:
	            // F2M keys accept only 113, 131, 163 or 193 bits; the public and private branches
	            // apply the same list.
	            if(keyLength != LENGTH_EC_F2M_113
	                    && keyLength != LENGTH_EC_F2M_131
	                    && keyLength != LENGTH_EC_F2M_163
	                    && keyLength != LENGTH_EC_F2M_193) {
	                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	            }
	            key = new ECPublicKeyImpl(keyType, keyLength);
	            break;
	            
			case TYPE_EC_F2M_PRIVATE:
	            if(keyLength != LENGTH_EC_F2M_113
	                    && keyLength != LENGTH_EC_F2M_131
	                    && keyLength != LENGTH_EC_F2M_163
	                    && keyLength != LENGTH_EC_F2M_193) {
	                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	            }
	            key = new ECPrivateKeyImpl(keyType, keyLength);
	            break;
	            
			case TYPE_EC_FP_PUBLIC:
	            // FP keys accept 112, 128, 160 or 192 bits, and also 256 through the
	            // LENGTH_AES_256 constant, which has that value.
	            if(keyLength != LENGTH_EC_FP_112
	                    && keyLength != LENGTH_EC_FP_128
	                    && keyLength != LENGTH_EC_FP_160
	                    && keyLength != LENGTH_EC_FP_192
                        && keyLength != LENGTH_AES_256) {
	                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	            }
	            key = new ECPublicKeyImpl(keyType, keyLength);
	            break;
	            
			case TYPE_EC_FP_PRIVATE:
	            if(keyLength != LENGTH_EC_FP_112
	                    && keyLength != LENGTH_EC_FP_128
	                    && keyLength != LENGTH_EC_FP_160
	                    && keyLength != LENGTH_EC_FP_192
                        && keyLength != LENGTH_AES_256) {
	                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	            }
	            key = new ECPrivateKeyImpl(keyType, keyLength);
	            break;
	            
			case TYPE_AES_TRANSIENT_RESET:
			case TYPE_AES_TRANSIENT_DESELECT:
			case TYPE_AES:
	            // AES accepts 128, 192 or 256 bits; for example 64 raises ILLEGAL_VALUE even
	            // though it is a valid DES length.
	            if (keyLength != LENGTH_AES_128 && keyLength != LENGTH_AES_192 && keyLength != LENGTH_AES_256) {
	                CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	            }
	            key = new SecretKeyImpl(keyType, keyLength);
	            break;
	            
			// Any other code, including 0 or a negative byte, raises NO_SUCH_ALGORITHM rather than
			// ILLEGAL_VALUE.
			default:
	            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
	        }
	        return key;
	    }
	}
