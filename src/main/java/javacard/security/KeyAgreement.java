/*
 * Abstract key-agreement API whose getInstance returns a KeyAgreementImpl; callers then init it
 * with a private key and call generateSecret with the peer's public data.
 */
package javacard.security;

import app.secure.KeyAgreementImpl;

public abstract class KeyAgreement {
	
	public static final byte ALG_EC_SVDP_DH = (byte) 0x01;
    public static final byte ALG_EC_SVDP_DHC = (byte) 0x02;
    public static final byte ALG_EC_SVDP_DH_PLAIN = (byte) 0x03;
    
    protected KeyAgreement (){
        
    }
    
    /**
     * The algorithm byte is handed to KeyAgreementImpl as given, and externalAccess is not read
     * here.
     */
    public static final KeyAgreement getInstance(byte algorithm,
            boolean externalAccess) {
        return new KeyAgreementImpl(algorithm);
    }
    
    public abstract short generateSecret(byte[] publicData,
            short publicOffset, short publicLength, byte[] secret,
            short secretOffset);
    public abstract byte getAlgorithm();
    public abstract void init(PrivateKey privateKey);

}
