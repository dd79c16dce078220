/*
 * Operations to start, stop and query a session and to manage its timers and timeout.
 */
package app.secure;

public interface SessionController {

    void startSession();

    void stopSession();

    boolean isSessionActive();

    void resetTimers();

    void cancelTimers();

    void setTimeout(long timeoutMillis);

    void clearSession();

}
