package app.secure;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one task on the runner's thread and delivers its outcome through the executor. The
 * execution counts as done before the outcome is delivered, and also when the task throws.
 */
public class TaskExecution implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(TaskExecution.class);

    private final Task task;
    private final Executor executor;
    /**
     * Volatile, so a thread polling isDone sees the write made on the runner's thread.
     */
    private volatile boolean done;

    public TaskExecution(Task task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void run() {
        Outcome outcome = null;
        try {
            outcome = task.execute();
        } catch (RuntimeException e) {
            logger.error("Task {} failed", task.getClass().getSimpleName(), e);
        } finally {
            done = true;
        }
        // A task may return null, and then nothing is posted to the executor.
        if (outcome != null) {
            executor.execute(new CallbackNotifier(outcome));
        }
    }

    public boolean isDone() {
        return done;
    }
}
