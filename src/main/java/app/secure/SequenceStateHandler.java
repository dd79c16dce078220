/*
 * Contract for validating response chunks, resetting, and exposing KeyBundle state.
 */
package app.secure;

public interface SequenceStateHandler {

    boolean validateResponse(byte[][] chunks);
    void reset();
    KeyBundle getState();

}
