package javacard.security;

import javacard.framework.CardRuntimeException;

/**
 * A cryptographic misuse: an unknown algorithm, a key not set, a wrong value.
 */
public class CryptoException extends CardRuntimeException {
    /**
     * 1 means ILLEGAL_VALUE here and in SystemException, so the exception type decides what a code
     * means.
     */
    public static final short ILLEGAL_VALUE = 1;
    public static final short UNINITIALIZED_KEY = 2;
    public static final short NO_SUCH_ALGORITHM = 3;
    public static final short INVALID_INIT = 4;
    public static final short ILLEGAL_USE = 5;

    public CryptoException(short reason) {
        super(reason);
    }

    /**
     * Never returns.
     */
    public static void throwIt(short reason) {
        throw new CryptoException(reason);
    }
}
