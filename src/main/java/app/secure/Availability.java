/*
 * Lets a scanner ask whether a reader session is currently open.
 */
package app.secure;

public interface Availability {
    boolean isSessionOpen();
}
