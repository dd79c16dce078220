package javacard.framework;

/**
 * Ends the processing of an APDU with the status word as its reason.
 */
public class ISOException extends CardRuntimeException {
    public ISOException(short sw) {
        super(sw);
    }

    /**
     * Never returns; callers may still need a return after it to satisfy the compiler.
     */
    public static void throwIt(short sw) {
        throw new ISOException(sw);
    }
}
