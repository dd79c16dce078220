/*
 * Runs a readback through the task executor's backoff scheduling when the network is up, and
 * otherwise queues itself on the task queue and waits for the network-available callback to start
 * it. The readback runner gets this object as its transaction callback, so completion and failure
 * come back here and are only logged. Extra readbacks are throttled by a time window measured from
 * the last readback start.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackScheduler implements MobileKeysCallback, ActionCallback {

    private static final Logger LOG = LoggerFactory.getLogger(ReadbackScheduler.class);
    /**
     * Example: a readback started at t=10000 makes an extra request at 14999 (difference 4999) be
     * ignored, while one at 15000 goes ahead.
     */
    private static final long READBACK_WINDOW_MS = 5_000;


    private final TaskExecutor taskExecutor;

    private final TaskQueue taskQueue;

    private final SecureElementPlatform platform;

    private final ApiConfiguration config;

    private final EndpointStore endpointStore;

    /**
     * Zero means no readback has started yet, so the first window check always lets a request
     * through.
     */
    private long lastReadbackTime = 0L;

    public ReadbackScheduler(TaskExecutor taskExecutor, TaskQueue taskQueue,
                             SecureElementPlatform platform, ApiConfiguration config, EndpointStore endpointStore) {
        this.taskExecutor = taskExecutor;
        this.taskQueue = taskQueue;
        this.platform = platform;
        this.config = config;
        this.endpointStore = endpointStore;
    }

    private void scheduleReadback() {
        if (taskQueue.isNetworkAvailable()) {
            runReadback();
        }
        else {
            LOG.debug("Network was not available during readback. Waiting for taskExecutor...");
            // No start time is recorded here, so further extra requests still pass the window
            // check while this one waits.
            taskQueue.submit(this);
        }
    }

    private boolean wasReadbackRecent() {
        long now = now();
        long timeSinceLastReadback = now-lastReadbackTime;
        return timeSinceLastReadback < READBACK_WINDOW_MS;
    }

    private void runReadback() {
        try {
            // Recorded before scheduling, so repeated extra requests are dropped even while the
            // runner is still pending.
            lastReadbackTime = now();
            taskExecutor.scheduleBackoff(new ReadbackRunner(platform, config, this, endpointStore));
        } catch (Exception e) {
            // Cleared so a failed start does not block the next extra readback.
            lastReadbackTime = 0L;
            LOG.error("Unexpected exception while executing readback task", e);
        }
    }

    @Override
    public void onNetworkAvailable() {
        LOG.debug("Network became available. Performing readback.");
        runReadback();
        // Queued entries are cleared only after the readback has been started.
        taskQueue.cancelAll();
    }

    public void scheduleExtraReadback() {
        if (!wasReadbackRecent()) {
            LOG.debug("Scheduling extra readback");
            scheduleReadback();
        }
        else {
            LOG.debug("Extra readback already scheduled recently. Ignoring.");
        }
    }

    public void scheduleReadbackNow() {
        LOG.debug("Scheduling readback immediately");
        scheduleReadback();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        LOG.debug("Readback completed");
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        LOG.warn("Readback failed", e);
    }

}
