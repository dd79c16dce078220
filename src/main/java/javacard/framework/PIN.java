package javacard.framework;

/**
 * This interface defines the API for a PIN.
 */
public interface PIN {

    /**
     * Checks the value argument against the PIN. Returns true, if the value argument equals the PIN value.
     * <p>If verified, set the internal <code>validated</code> flag to true.
     * <p>If the PIN is blocked (the <code>getTriesRemaining</code>
     * method returns 0), the <code>validated</code> flag must be set to false and return false.
     * <p>
     * @param pin the array containing the PIN input value
     * @param offset the starting offset in the array
     * @param length the length in bytes of the PIN input value
     * @return true if the PIN is validated; otherwise false
     */
    boolean check(byte pin[], short offset, byte length);

    /**
     * Returns the number of tries remaining, zero if the PIN is blocked.
     * @return the try counter.
     */
    byte getTriesRemaining();

    /**
     * Returns true if this PIN has been successfully validated.
     * @return the validated flag.
     */
    boolean isValidated();

    /**
     * Resets the validated flag of this PIN.
     */
    void reset();

}
