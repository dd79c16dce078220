/*
 * Thin wrapper that forwards every call to a KeyPairImpl built in either constructor: from an
 * algorithm code and length, or from two existing keys.
 */
package javacard.security;

import app.secure.KeyPairImpl;

public final class KeyPair {
	public static final byte ALG_RSA = 1;
	public static final byte ALG_RSA_CRT = 2;
	public static final byte ALG_DSA = 3;
	public static final byte ALG_EC_F2M = 4;
	public static final byte ALG_EC_FP = 5;

    private KeyPairImpl impl;
    
    public KeyPair(byte algorithm, short keyLength) {
        impl = new KeyPairImpl(algorithm, keyLength);
    }
    public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
        impl = new KeyPairImpl(publicKey, privateKey);
    }
    
    /**
     * Generation goes to the impl; getPublic and getPrivate return whatever keys the impl holds
     * afterwards.
     */
    public final void genKeyPair() {
        impl.generateKeyPair();
    }
    
    public PrivateKey getPrivate() {
        return impl.getPrivateKey();
    }
    
    public PublicKey getPublic() {
        return impl.getPublicKey();
    }

}
