package javacard.framework;

/**
 * Thrown to indicate card runtime environment
 * exception condition. Check
 * {@link ISOException} for the ones thrown while
 * processing APDU commands.
 */
public class CardRuntimeException extends RuntimeException {

  /** The reason provided in throwIt. */
  private byte[] theSw;

  /**
   * Constructor with the reason code.
   * 
   * @param sw
   *          the reason for the exception
   */
  public CardRuntimeException(short sw) {
    // Use transient memory for the reason.
    theSw = JCSystem.makeTransientByteArray((short) 2, JCSystem.CLEAR_ON_RESET);
    // The reason is stored big-endian in two transient bytes cleared on card reset, not in
    // persistent memory.
    Util.setShort(theSw, (short) 0, sw);
  }

  /**
   * Throw a Card Runtime Environment
   * Exception with the specified reason.
   * 
   * @param reason
   *          the reason for the exception
   */
  public static void throwIt(short reason) {
    // A new exception is allocated on every call, each with its own transient reason buffer.
    throw new CardRuntimeException(reason);
  }

  /**
   * Returns the reason.
   * @return the reason
   * 
   */
  public short getReason() {
    // Reads back the two big-endian bytes written by the constructor or by setReason.
    return Util.getShort(theSw, (short) 0);
  }

  /**
   * Sets the reason.
   * @param reason the reason
   * 
   */
  public void setReason(short reason) {
    // Writes the high byte then the low byte without atomicity, so a tear between the two calls
    // would leave a mixed reason.
    Util.arrayFillNonAtomic(theSw, (short) 0, (short) 1, (byte) (reason >>> 8));
    Util.arrayFillNonAtomic(theSw, (short) 1, (short) 1, (byte) reason);
  }

}
