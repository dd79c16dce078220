package app.secure;

/**
 * Completion callback with no arguments.
 */
public interface ActionCallback {

    void onComplete();

}
