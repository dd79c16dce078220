package app.secure;

/**
 * The key data a lock holds (LockCommands.getKeyData); no lock in this library hands one out.
 */
public class KeyData {
}
