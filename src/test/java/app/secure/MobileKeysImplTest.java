package app.secure;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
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

    private static <T> T unused(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            throw new AssertionError("not reached: " + method.getName());
        }));
    }

    @Test
    public void malformedInvitationCodeFailsWithInvalidInvitationCode() {
        MobileKeys mobileKeys = new MobileKeysFactoryImpl(
                new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("test").build(),
                unused(SecureElementConnection.class), unused(CredentialStore2.class), unused(TaskQueue.class),
                new ScanTaskFactory()).getMobileKeys();
        List<MobileKeysApiErrorCode> failures = new ArrayList<>();
        mobileKeys.endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                throw new AssertionError("a malformed code never completes");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                failures.add(e.getErrorCode());
            }
        }, "ABCD-1234");
        assertEquals(List.of(MobileKeysApiErrorCode.INVALID_INVITATION_CODE), failures);
    }
}
