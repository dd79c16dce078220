/*
 * Runs the task engine the way the library drives it: a TaskRunner is handed a TaskSequence whose
 * first step is a StatusTask tied to a RecordingCallback, and each test checks how many callbacks
 * arrive and with which error code. The EndpointStore is a JDK dynamic proxy whose handler returns
 * null for every call, so the StatusTask gets a store with no backing data. Two further tests
 * cover the runner alone: a second executeBlocking while a task still runs throws ApiException
 * with SDK_BUSY, and a task that throws does not leave the runner busy.
 */
package app.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The task engine as MobileKeysImpl drives it: a TaskSequence behind a StatusTask, on a TaskRunner. */
public class TaskRunnerTest {

    /**
     * Runnable::run serves as an executor that runs each Runnable it is given at once, on the
     * thread that hands it over.
     */
    private final TaskRunner runner = new TaskRunner(Runnable::run);
    /**
     * A primitive return type would make the null from this handler fail on unboxing, so the proxy
     * only works for methods that return objects or void.
     */
    private final EndpointStore store = (EndpointStore) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{EndpointStore.class}, (proxy, method, args) -> null);

    /** Records each callback and counts down once per call. */
    private static class RecordingCallback implements MobileKeysCallback {
        /**
         * Holds "completed" or the error code object, in arrival order.
         */
        final List<Object> calls = new ArrayList<>();
        /**
         * A count of one makes await return on the first callback; any later callback is still
         * added to calls.
         */
        final CountDownLatch called = new CountDownLatch(1);

        /**
         * Synchronized because the callbacks may arrive on a thread other than the test's.
         */
        @Override
        public synchronized void handleMobileKeysTransactionCompleted() {
            calls.add("completed");
            called.countDown();
        }

        @Override
        public synchronized void handleMobileKeysTransactionFailed(MobileKeysException e) {
            calls.add(e.getErrorCode());
            called.countDown();
        }

        /**
         * Waits up to 5 seconds for the first callback, then sleeps 100 ms so that a duplicate
         * callback has time to be recorded and the tests' one-element list comparison catches it.
         */
        List<Object> await() throws InterruptedException {
            assertTrue(called.await(5, TimeUnit.SECONDS));
            Thread.sleep(100);
            return calls;
        }
    }

    /**
     * The StatusTask always comes first, so its callback reports the result of the steps after it.
     */
    private void runSequence(RecordingCallback callback, Task next) {
        runner.executeBlocking(new TaskSequence(Arrays.asList(
                new StatusTask(callback, new LoggingEventListener(), store), next)));
    }

    @Test
    public void sequenceCallsBackOnceOnSuccess() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        runSequence(callback, () -> new CallbackOutcome(callback));
        assertEquals(Arrays.asList("completed"), callback.await());
    }

    @Test
    public void sequenceCallsBackOnceWithThePublicCodeOnFailure() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // The step fails with the internal code UNKNOWN_INVITATION_CODE, but the callback is
        // expected to receive the public code INVALID_INVITATION_CODE.
        Task failing = () -> new CallbackOutcome(callback, new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE));
        // This step throws if the sequence runs on after the failed step.
        Task neverRun = () -> {
            throw new AssertionError("a failed step ends the sequence");
        };
        runner.executeBlocking(new TaskSequence(Arrays.asList(
                new StatusTask(callback, new LoggingEventListener(), store), failing, neverRun)));
        assertEquals(Arrays.asList(MobileKeysApiErrorCode.INVALID_INVITATION_CODE), callback.await());
    }

    @Test
    public void secondCallWhileATaskRunsIsBusy() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Holds the runner until release is counted down or 5 seconds pass.
        runner.executeBlocking(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new PlainOutcome(true);
        });
        try {
            // Reaching this call means the first executeBlocking has returned while its task is
            // still waiting on release.
            runner.executeBlocking(() -> new PlainOutcome(true));
            fail("expected SDK_BUSY");
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.SDK_BUSY, e.getErrorCode());
        } finally {
            // Releases the first task so it does not keep its thread waiting for the full 5
            // seconds.
            release.countDown();
        }
    }

    @Test
    public void taskThatThrowsLeavesTheRunnerFree() throws Exception {
        runner.executeBlocking(() -> {
            throw new IllegalStateException("broken task");
        });
        // Polls isBusy every 10 ms for up to 5 seconds, since the thrown exception may be handled
        // off the test thread.
        long deadline = System.currentTimeMillis() + 5000;
        while (runner.isBusy() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        RecordingCallback callback = new RecordingCallback();
        // A full sequence must then still run and call back exactly once.
        runSequence(callback, () -> new CallbackOutcome(callback));
        assertEquals(Arrays.asList("completed"), callback.await());
    }
}
