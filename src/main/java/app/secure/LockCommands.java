package app.secure;

/**
 * Interface to abstract the set of commands available on a lock.
 *
 */
public interface LockCommands {
  /** Starts a session. */
  public abstract void startSession();
  /** Ends the session. */
  public abstract void endSession();
  /** Read register status in lock. */
  public abstract byte readStatus();
  /** Write new value in status register. */
  public abstract void writeStatus(byte status);
  /** Clears the pending buffers in the lock. */
  public abstract void clearBuffer();
  /** Retrieve the current key data. */
  public abstract KeyData getKeyData();
  /** Locks the device. */
  public abstract void lockDevice();
  /** Current lock counter. */
  public abstract byte readCounter();
  /** Retrieves the settings from the device. */
  public abstract LockSettings getSettings();

}
