/*
 * getInstance gives a SymmetricCipherImpl for each of the eight DES and AES codes below and
 * refuses any other code with CryptoException NO_SUCH_ALGORITHM. A caller then sets key and mode
 * with init and feeds data through update and doFinal, which subclasses implement.
 */
package javacardx.crypto;

import app.secure.SymmetricCipherImpl;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Block encryption and decryption with a key; this runtime has the DES and AES block modes.
 */
public abstract class Cipher {
    /**
     * Codes not among the switch cases, such as 4 or 8, reach the default branch and are refused.
     */
    public static final byte ALG_DES_CBC_NOPAD = 1;
    public static final byte ALG_DES_CBC_ISO9797_M1 = 2;
    public static final byte ALG_DES_CBC_ISO9797_M2 = 3;
    public static final byte ALG_DES_ECB_NOPAD = 5;
    public static final byte ALG_DES_ECB_ISO9797_M1 = 6;
    public static final byte ALG_DES_ECB_ISO9797_M2 = 7;
    public static final byte ALG_AES_BLOCK_128_CBC_NOPAD = 13;
    public static final byte ALG_AES_BLOCK_128_ECB_NOPAD = 14;

    /**
     * One of these two values is passed as theMode to init.
     */
    public static final byte MODE_DECRYPT = 1;
    public static final byte MODE_ENCRYPT = 2;

    protected Cipher() {
    }

    public static final Cipher getInstance(byte algorithm, boolean externalAccess) {
        switch (algorithm) {
            case ALG_DES_CBC_NOPAD:
            case ALG_DES_CBC_ISO9797_M1:
            case ALG_DES_CBC_ISO9797_M2:
            case ALG_DES_ECB_NOPAD:
            case ALG_DES_ECB_ISO9797_M1:
            case ALG_DES_ECB_ISO9797_M2:
            case ALG_AES_BLOCK_128_CBC_NOPAD:
            case ALG_AES_BLOCK_128_ECB_NOPAD:
                // The algorithm code is handed on, so one implementation class serves every
                // accepted mode.
                return new SymmetricCipherImpl(algorithm);
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                // throwIt always throws, so this return is never reached; the compiler still needs
                // it.
                return null;
        }
    }

    public abstract void init(Key theKey, byte theMode);

    public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen);

    public abstract byte getAlgorithm();

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);
}
