package app.secure;

/**
 * The settings a lock holds (LockCommands.getSettings); no lock in this library hands them out.
 */
public class LockSettings {
}
