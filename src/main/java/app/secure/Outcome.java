package app.secure;

/**
 * What a task leaves for its caller: deliver passes it on, and isSuccessful reports whether the
 * task succeeded.
 */
public abstract interface Outcome {
    /**
     * An implementation may leave deliver empty, as PlainOutcome does.
     */
    void deliver();

    boolean isSuccessful();
}
