/*
 * A FutureTask that keeps rerunning a callable on a scheduler until it reports success or the
 * retry limit is exceeded. Each failed run reschedules this same instance with a delay that grows
 * by the policy's backoff factor. On success, or when it gives up, the result's Outcome is passed
 * to a CallbackNotifier on the scheduler. Only a successful run completes the future through set.
 */
package app.secure;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryingTask extends FutureTask<RetryingTask.TaskResult> {
    private static final Logger logger = LoggerFactory.getLogger(RetryingTask.class);

    public static final TaskResult EMPTY_RESULT = new TaskResult(false, null);

    public static class TaskResult {
        public final boolean success;
        public final Outcome callback;

        public TaskResult(boolean success, Outcome callback) {
            this.success = success;
            this.callback = callback;
        }
    }

    private int retryCount = 0;
    private final Callable<TaskResult> task;
    private final ScheduledExecutorService scheduler;
    private final RetryPolicy retryPolicy;
    private int currentDelay;

    public RetryingTask(ScheduledExecutorService scheduler, Callable<TaskResult> task, RetryPolicy retryPolicy) {
        super(task);

        this.task = task;
        this.scheduler = scheduler;
        this.retryPolicy = retryPolicy;
        this.currentDelay = retryPolicy.initialDelay();
    }

    private void dispatchOutcome(Outcome callback) {
        if (callback != null) {
            scheduler.execute(new CallbackNotifier(callback));
        }
    }

    private void scheduleRetry() {
        scheduler.schedule(this, currentDelay, retryPolicy.timeUnit());
        // The delay grows after each scheduling. With an initial delay of 2 and a factor of 2, the
        // waits are 2, 4, 8.
        currentDelay *= retryPolicy.backoffFactor();
    }

    @Override
    public void run() {
        TaskResult result = EMPTY_RESULT;
        try {
            result = task.call();
        } catch (Exception e) {
            logger.warn("Exception while executing task.", e);
        }

        if (!result.success) {
            retryCount++;
            // The first run is not a retry. With maxRetries 3, the task runs up to four times and
            // gives up when the fourth failure makes retryCount 4.
            if (retryCount > retryPolicy.maxRetries()) {
                logger.warn("Task did not complete after {} retries, giving up.", retryPolicy.maxRetries());
                dispatchOutcome(result.callback);
            } else {
                logger.debug("Task was not successful, resubmitting (num retries: {})", retryCount);
                scheduleRetry();
            }
        } else {
            dispatchOutcome(result.callback);
            set(result);
        }
    }

}
