package app.secure;

/**
 * A task that can be executed, returning the resulting state.
 */
public interface Task
{
    /**
     * Returns the state reached after running.
     */
    Outcome execute();
}
