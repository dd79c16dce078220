/*
 * Adapts a Task to Callable with a busy check. The task runs only when its TaskExecutor is not
 * busy, and its Outcome is wrapped in a TaskResult marked true. When the executor is busy, the
 * task is skipped and the shared EMPTY_RESULT comes back.
 */
package app.secure;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCallable implements Callable {

    private final static Logger LOG = LoggerFactory.getLogger(TaskCallable.class);

    private final TaskExecutor runner;

    private final Task task;

    public TaskCallable(final TaskExecutor runner, final Task task) {
        this.runner = runner;
        this.task = task;
    }

    public RetryingTask.TaskResult execute() {
        RetryingTask.TaskResult result;

        // Busy is checked once, before execution, and not re-checked while the task runs.
        if (!this.runner.isBusy()) {
            LOG.debug("Task is allowed to execute: {}", task.getClass().getSimpleName());
            final Outcome op = this.task.execute();
            result = new RetryingTask.TaskResult(true, op);
        } else {
            LOG.debug("TaskRunner is busy doing something else. Backing off...");
            result = RetryingTask.EMPTY_RESULT;
        }

        return result;
    }

    @Override
    public Object call() {
        // Returns the same TaskResult as execute, typed as Object because the class implements raw
        // Callable.
        return this.execute();
    }

}
