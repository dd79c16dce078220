/*
 * Runs SDK tasks on one dedicated scheduler thread, so all submitted work executes one piece at a
 * time. Blocking submissions are tracked so that only one can be outstanding. A new blocking task
 * while the previous one is not done fails with SDK_BUSY. Async and backoff submissions are not
 * tracked and do not affect isBusy. Backoff tasks are wrapped in a RetryingTask that uses the
 * default retry policy and reschedules itself on the same scheduler.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRunner implements TaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(TaskRunner.class);

    private final ScheduledExecutorService scheduler;
    private final Executor executor;
    private TaskExecution currentTask;

    public TaskRunner(Executor executor) {
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new RunnerThreadFactory());
        this.executor = executor;
    }

    @Override
    public synchronized void executeBlocking(Task task) {
        logger.debug("Executing blocking task: {}", task.getClass().getSimpleName());
        // Check and assignment happen under the same lock, so two callers cannot both pass the
        // busy check.
        if (isBusy()) {
            throw new ApiException(InternalErrorCode.SDK_BUSY);
        }
        currentTask = new TaskExecution(task, executor);
        scheduler.execute(currentTask);
    }

    @Override
    public synchronized boolean isBusy() {
        return currentTask != null && !currentTask.isDone();
    }

    @Override
    public synchronized void executeAsync(Task task) {
        logger.debug("Executing task: {}", task.getClass().getSimpleName());
        // Not stored in currentTask, so it never makes the runner report busy.
        scheduler.execute(new TaskExecution(task, executor));
    }

    @Override
    public void scheduleBackoff(Task task) {
        logger.debug("Scheduling backoff task: {}", task.getClass().getSimpleName());
        // Not synchronized because it touches no shared field. The retrying task reuses this
        // scheduler for its delayed reruns.
        scheduler.execute(new RetryingTask(scheduler, new TaskCallable(this, task), RetryPolicy.defaultPolicy()));
    }

    public class RunnerThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            // Every thread it makes gets this same name.
            return new Thread(r, "SingleExecutorTaskRunner");
        }
    }
}
