/*
 * Builds a MobileKeys through MobileKeysFactoryImpl and checks which callback endpointSetup
 * reports. A malformed invitation code must fail with INVALID_INVITATION_CODE before any
 * collaborator is used. A well-formed code against an unreachable key service must fail with
 * SERVER_UNREACHABLE on the main looper, twice in a row.
 */
package app.secure;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.soft.SoftInMemoryFactory;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MobileKeysImpl as MobileKeysFactoryImpl joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileKeysImplTest {

    /**
     * A proxy whose every method throws AssertionError, so a test fails if the code under test
     * calls that collaborator.
     */
    private static <T> T unused(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            throw new AssertionError("not reached: " + method.getName());
        }));
    }

    @Test
    public void malformedInvitationCodeFailsWithInvalidInvitationCode() {
        // Secure element, store and queue are all throwing proxies, so the code must be refused
        // before any of them is used.
        MobileKeys mobileKeys = new MobileKeysFactoryImpl(
                new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("test").build(),
                unused(SecureElementConnection.class), unused(EndpointStore.class), unused(TaskQueue.class),
                new TaskFactory()).getMobileKeys();
        List<MobileKeysApiErrorCode> failures = new ArrayList<>();
        mobileKeys.endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                // Completion would mean the malformed code was accepted.
                throw new AssertionError("a malformed code never completes");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                failures.add(e.getErrorCode());
            }
        }, "ABCD-1234");
        // Exactly one failure and no completion: the callback fires once with
        // INVALID_INVITATION_CODE.
        assertEquals(List.of(MobileKeysApiErrorCode.INVALID_INVITATION_CODE), failures);
    }

    @Test
    public void unreachableKeyServiceFailsTheCallbackOnTheMainThreadAndFreesTheRunner() throws Exception {
        // An empty endpoint store: false for boolean methods, 0 for long ones, null for everything
        // else.
        EndpointStore store = (EndpointStore) Proxy.newProxyInstance(EndpointStore.class.getClassLoader(),
                new Class<?>[]{EndpointStore.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? 0L : null;
                });
        // A real in-memory secure element this time; the task queue is still a throwing proxy.
        MobileKeys mobileKeys = new MobileKeysFactoryImpl(
                new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("test").build(),
                SoftInMemoryFactory.createSecureElement().getConnection(), store, unused(TaskQueue.class),
                new TaskFactory()).getMobileKeys();
        List<String> calls = new ArrayList<>();
        MobileKeysCallback callback = new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                calls.add("completed");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                // Records the error code and whether the callback ran on the main looper, so the
                // assertion below checks both.
                calls.add(e.getErrorCode() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
            }
        };
        // A second attempt checks that a failed setup does not keep the next one from running and
        // reporting.
        for (int attempt = 1; attempt <= 2; attempt++) {
            mobileKeys.endpointSetup(callback, "2ABC-DEF1-2345-6789");
            // Each attempt waits up to 10 seconds for its callback.
            long deadline = System.currentTimeMillis() + 10_000;
            while (calls.size() < attempt && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                // Idling the main looper runs callbacks posted to it; without this a failure
                // posted to the main thread would never arrive.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Two entries, both SERVER_UNREACHABLE and both delivered on the main looper.
        assertEquals(List.of("SERVER_UNREACHABLE on main", "SERVER_UNREACHABLE on main"), calls);
    }
}
