package javacard.framework;

import app.secure.CardRuntime;

/**
 * The <CODE>JCSystem</CODE> class contains
 * applet isolation and sharing mechanisms, some control over applet execution, and
 * transient and persistent object allocators.
 */
public final class JCSystem {

  /**
   * High byte is the major version and low byte the minor, so 0x0202 reads as 2.2.
   */
  private static final short API_VERSION = 0x0202; // Java Card API Ver. 2.2

  /**
   * This constant is passed as an
   * event type parameter of the
   * {@link #makeTransientBooleanArray(short,byte)},
   * {@link #makeTransientByteArray(short,byte)},
   * {@link #makeTransientShortArray(short,byte)} and
   * {@link #makeTransientObjectArray(short,byte)} methods.
   * Creates an array whose elements will default to the reset value
   * when a card reset occurs.
   */
  public static final byte CLEAR_ON_RESET = (byte) 1;

  /**
   * This constant is passed as an
   * event type parameter of the <CODE>makeTransientBooleanArray</CODE>,
   * <CODE>makeTransientByteArray</CODE>,
   * <CODE>makeTransientShortArray</CODE> and
   * <CODE>makeTransientObjectArray</CODE> methods.
   * Creates an array whose elements will default to the reset value
   * when the applet is deselected.
   */
  public static final byte CLEAR_ON_DESELECT = (byte) 2;

  /**
   * The value returned by
   * {@link #isTransient(Object)} that indicates that the specified
   * object is not a transient object.
   */
  public static final byte NOT_A_TRANSIENT_OBJECT = (byte) 0;

  /**
   * The value of the <CODE>bType</CODE> parameter of the
   * {@link #getAvailableMemory(byte)} method that requests the number
   * of available bytes for transient objects cleared on reset.
   */
  public static final byte MEMORY_TYPE_TRANSIENT_RESET = (byte) 1;

  /**
   * The value of the <CODE>bType</CODE> parameter of the
   * {@link #getAvailableMemory(byte)} method that requests the number
   * of available bytes for transient objects cleared on deselect.
   */
  public static final byte MEMORY_TYPE_TRANSIENT_DESELECT = (byte) 2;

  /**
   * The value of the <CODE>bType</CODE> parameter of the
   * <CODE>getAvailableMemory(byte)</CODE> method that requests
   * the number of available bytes for persistent object storage.
   */
  public static final byte MEMORY_TYPE_PERSISTENT = (byte) 0;

  /**
   * Determines if the implementation of the Java Card Platform supports object deletion.
   * @return <code>true</code> if the Java Card Platform supports object deletion.
   *         <code>false</code> if the Java Card Platform does not support object deletion.
   */
  public static boolean isObjectDeletionSupported() {
    return CardRuntime.isObjectDeletionSupported();
  }

  /**
   * Performs object deletion.
   */
  public static void requestObjectDeletion() {
    CardRuntime.requestObjectDeletion();
  }

  /**
   * Starts an atomic transaction.
   * 
   * @see #abortTransaction
   * @see #commitTransaction
   * @see #getTransactionDepth
   * @see TransactionException
   */
  public static void beginTransaction() {
    CardRuntime.beginTransaction();
  }

  /**
   * Commit all updates to the persistent objects that have occurred since
   * the {@link #beginTransaction}.
   * @see #abortTransaction
   * @see #beginTransaction
   * @see #getTransactionDepth
   * @see #getUnusedCommitCapacity
   * @see TransactionException
   */
  public static void commitTransaction() {
    CardRuntime.commitTransaction();
  }

  /**
   * Returns the current transaction nesting depth.
   * @return the transaction depth
   * @see #beginTransaction
   */
  public static byte getTransactionDepth() {
    return CardRuntime.getTransactionDepth();
  }

  /**
   * Returns the number of bytes left in the commit buffer.
   * @return number of bytes left in the commit buffer.
   * @see #beginTransaction
   * @see #commitTransaction
   * @see #getMaxCommitCapacity
   */
  public static short getUnusedCommitCapacity() {
    return CardRuntime.getUnusedCommitCapacity();
  }

  /**
   * Indicates whether the specified object is transient and,
   * if so, when its contents are cleared:
   * <UL>
   * <LI><CODE>CLEAR_ON_RESET</CODE>
   * <LI><CODE>CLEAR_ON_DESELECT</CODE>
   * <LI><CODE>NOT_A_TRANSIENT_OBJECT</CODE>
   * </UL>
   * @param theObj the object being queried
   * @return transient object type
   */
  public static byte isTransient(Object theObj) {
    return CardRuntime.isTransient(theObj);
  }

  /**
   * Returns the version of the Java Card API.
   * The upper byte is the major version, the lower byte is the minor
   * version.
   * @return API version
   */
  public static short getVersion() {
    return API_VERSION;
  }

  /**
   * Creates a transient array of objects.
   * @param bLength  the length of the array to be created
   * @param bEvent  the event which causes the array to be cleared
   * @return the newly created transient array of objects.
   */
  public static Object[] makeTransientObjectArray(short bLength,byte bEvent){
	    // Clearing on CLEAR_ON_RESET or CLEAR_ON_DESELECT is chosen by bEvent; this class does not
	    // check the value itself.
	    return CardRuntime.makeTransientObjectArray(bLength, bEvent);
  }

  /**
   * Creates a transient boolean array.
   * @param bLength  the length of the array to be created
   * @param bEvent  the event which causes the array to be cleared
   * @return the newly created boolean transient array
   */
public static boolean[] makeTransientBooleanArray(short bLength,byte bEvent){
	return CardRuntime.makeTransientBooleanArray(bLength, bEvent);
}

/**
 * Creates a transient byte array.
 * @param bLength  the length of the array to be created
 * @param bEvent  the event which causes the array to be cleared
 * @return reference to the array of bytes.
 */
public static byte[] makeTransientByteArray(short bLength,byte bEvent){
	return CardRuntime.makeTransientByteArray(bLength, bEvent);
}
/**
 * Creates a transient short array.
 * @param bLength  the length of the array to be created
 * @param bEvent  the event which causes the array to be cleared
 * @return reference to the array of shorts.
 */
public static short[] makeTransientShortArray(short bLength,byte bEvent){
	return CardRuntime.makeTransientShortArray(bLength, bEvent);
}

/**
 * Performs a lookup for the specified applet.
 * @param buffer the byte array in which the aid arrives.
 * @param offset the starting offset for the aid bytes within buffer.
 * @param length the length of the aid bytes within buffer.
 * @return the AID object corresponding to the specified applet, or <code>null</code>
 * if no corresponding
 * AID object exists.
 */
public static AID lookupAID (byte[] buffer, short offset, byte length){
	// Returns null when no applet on the card has the given AID.
	return CardRuntime.lookupAID(buffer, offset, length);
}

/**
 * Obtains a shareable interface object from a server applet.
 * @param serverAID
 * the AID of the targeted server applet.
 * @param parameter
 * optional parameter data.
 * @return The shareable interface object from the server applet, or <code>null</code> if
 * no specific objet is available.
 */
public static Shareable getAppletShareableInterfaceObject(AID serverAID, byte parameter){
	return CardRuntime.getAppletShareableInterfaceObject(serverAID, parameter);
}

/**
 * Returns the AID object of the previous active context.
 * @return the previous context's AID
 */
public static AID getPreviousContextAID() {
	return CardRuntime.getPreviousContextAID();
}

/**
 * Returns this applet's instance AID object.
 * @return this applet's AID
 */
public static AID getAID() {
	return CardRuntime.getAID();
}

/**
 * Returns the logical channel assigned to the current context.
 * @return the assigned logical channel.
 */
public static byte getAssignedChannel() {
	return CardRuntime.getAssignedChannel();
}

/**
 * Returns the total number of bytes in the commit buffer.
 * @return total number of bytes in the commit buffer.
 * @see #beginTransaction
 * @see #commitTransaction
 * @see #getUnusedCommitCapacity 
 */
public static short getMaxCommitCapacity() {
	return CardRuntime.getMaxCommitCapacity();
}

/**
 * Checks whether a specific applet on the card is active.
 * @param anAID the applet's AID
 * @return <code>true</code> if the applet is active
 */
public static boolean isAppletActive(AID anAID) {
	return CardRuntime.isAppletActive(anAID);
}

/**
 * Returns the number of available bytes in the requested memory area.
 * @param bType
 *            the type of memory whose available space is in question.
 *            <UL>
 * <LI>
 *            {@link #MEMORY_TYPE_TRANSIENT_RESET}&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 *            (transient memory area cleared on reset)
 * <LI>
 *            {@link #MEMORY_TYPE_TRANSIENT_DESELECT}&nbsp;(transient memory area cleared on deselect)
 * <LI>
 *            {@link #MEMORY_TYPE_PERSISTENT}&nbsp;&nbsp;&nbsp;&nbsp;
 *            (persistent memory area)
 *            </UL>
 * 
 * @return number of bytes available in the requested memory area.
 * 
 * @throws SystemException
 *             with one of the following reasons:
 *             <UL>
 * <LI>
 *             {@link SystemException#ILLEGAL_VALUE}:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 *             <CODE>bType</CODE> contains a value not defined above
 *             </UL>
 */
public static short getAvailableMemory(byte bType) {
  // This starting value is never returned, because the default branch throws.
  short size = 0;

  // The memory types are 0 for persistent, 1 for reset-cleared and 2 for deselect-cleared,
  // matching the constants above.
  switch (bType) {
  case MEMORY_TYPE_PERSISTENT:
    size = CardRuntime.getAvailablePersistentMemory();
    break;
  case MEMORY_TYPE_TRANSIENT_RESET:
    size = CardRuntime.getAvailableResetMemory();
    break;
  case MEMORY_TYPE_TRANSIENT_DESELECT:
    size = CardRuntime.getAvailableDeselectMemory();
    break;
  default:
    // Any other type throws ILLEGAL_VALUE, so a caller cannot read 0 as the answer for an unknown
    // type.
    SystemException.throwIt(SystemException.ILLEGAL_VALUE);
  }

  return size;
}

/**
 * Aborts the current transaction.
 * @see #beginTransaction
 * @see #commitTransaction
 * @see #getTransactionDepth
 * @see TransactionException
 */
public static void abortTransaction () {
  CardRuntime.abortTransaction();
}

/**
 * Clears the contents of the transient arrays of the given type.
 * @param bType
 *            the event type
 */
public static void eraseTransientArray(byte bType) {
  CardRuntime.eraseTransientArray(bType);
}

  /**
   * Created once during class initialisation and shared as a single instance.
   */
  private static APDU apdu = new APDU();
  
}
