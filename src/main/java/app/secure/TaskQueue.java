/*
 * Declares callback submission, cancellation of all work and a network availability check.
 */
package app.secure;

public interface TaskQueue {
    void submit(ActionCallback callback);

    void cancelAll();

    boolean isNetworkAvailable();
}
