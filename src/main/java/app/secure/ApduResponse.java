/*
 * Read-only view of a command response, exposing just its payload bytes.
 */
package app.secure;

public interface ApduResponse {
    byte[] getData();
}
