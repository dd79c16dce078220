package app.secure;

/**
 * Observer hooks that let a Task be registered, removed and notified.
 */
public interface TaskExecutor {
    boolean isActive();
    void addObserver(Task task);
    void removeObserver(Task task);
    void notifyObserver(Task task);
}
