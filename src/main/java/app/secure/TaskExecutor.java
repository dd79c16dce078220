package app.secure;

/**
 * Runs tasks: one blocking task at a time, untracked ones, and ones that back off while it is busy.
 */
public interface TaskExecutor {
    void executeBlocking(Task task);
    boolean isBusy();
    void executeAsync(Task task);
    void scheduleBackoff(Task task);
}
