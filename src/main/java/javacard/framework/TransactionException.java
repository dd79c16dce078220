package javacard.framework;

/**
 * TransactionException is thrown to signal a failure of the transaction
 * subsystem, with one of the reason codes described below.
 */
@SuppressWarnings("serial")
public class TransactionException extends CardRuntimeException
{
  /**
   * Transaction failed because a transaction is already in progress.
   */
  public static final short IN_PROGRESS  = (short)1;
  /**
   * Transaction failed because a transaction is not in progress.
   */
  public static final short NOT_IN_PROGRESS = (short)2;
  /**
   * Transaction failed because the capacity of commit buffer is exceeded.
   */
  public static final short BUFFER_FULL = (short)3;
  /**
   * Transaction failed because of an internal failure.
   */
  public static final short INTERNAL_FAILURE = (short)4;

  /**
   * The reason must be one of IN_PROGRESS, NOT_IN_PROGRESS, BUFFER_FULL or INTERNAL_FAILURE; the
   * constructor does not check it.
   */
  public TransactionException(short sw)
  {
    // The reason is stored in the transient buffer set up by CardRuntimeException.
    super(sw);
  }

  /**
   * Throws TransactionException with the specified reason.
   * @param reason the reason for the exception
   */
  public static void throwIt(short reason)
  {
    // Callers can catch either TransactionException or the base CardRuntimeException.
    throw new TransactionException(reason);
  }

}
