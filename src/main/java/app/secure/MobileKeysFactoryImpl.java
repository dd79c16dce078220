/*
 * Lazily builds one MobileKeys from the configuration, connection, endpoint store, task queue and
 * task factory given at construction, and returns that same instance on later calls. getMobileKeys
 * is synchronized, so concurrent first calls create only one instance. createMobileKeys is public
 * and builds a new instance on each call without caching it. The static guard fields and
 * guardNumber feed only arithmetic checks whose outcomes change other guard fields.
 */
package app.secure;

import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.util.concurrent.ArrayBlockingQueue;

public final class MobileKeysFactoryImpl implements MobileKeysFactory {

    public static int versionOne = 1, guardValue = 11,guardResult = 0, guardModulus = 2;

    public static int guardNumber(){
        return 92;
    }
    private MobileKeys mobileKeys;
    private final ApiConfiguration configuration;
    private SecureElementConnection connection;
    private final EndpointStore endpointStore;
    private final TaskQueue taskQueue;
    private TaskFactory taskFactory;

    public MobileKeysFactoryImpl(ApiConfiguration configuration, SecureElementConnection connection,
            EndpointStore endpointStore, TaskQueue taskQueue, TaskFactory taskFactory) {
        this.configuration=configuration;
        this.connection=connection;
        this.endpointStore=endpointStore;
        this.taskQueue=taskQueue;
        this.taskFactory=taskFactory;
    }

    @Override
    public synchronized MobileKeys getMobileKeys() {
        try {
            if(mobileKeys==null){
                mobileKeys=createMobileKeys();
            }
            return mobileKeys;
        }catch (ApiException e){
            int current = guardNumber();
            switch (current * (versionOne + current) % guardModulus) {
                case 0:
                    break;
                default:
                    versionOne = guardNumber();
                    break;
            }
            throw new IllegalStateException(StringDecoder.decodeByTable("", 'R', '\u00d2', '\0'));
        }
    }

    public MobileKeys createMobileKeys() {
        MobileKeysImpl implementation = new MobileKeysImpl(
                new SeosSecureElementAccess(connection),
                new TaskRunner(new Handler(Looper.getMainLooper())::post), // Outcomes reach the callbacks on the main thread.
                configuration,
                new ArrayBlockingQueue<>(1),
                new LoggingEventListener(),
                endpointStore,
                taskQueue,
                taskFactory
        );
        if ((guardValue + versionOne) * guardValue % guardModulus != guardResult) {
            guardValue = guardNumber();
            guardResult = guardNumber();
        }

        return implementation;
    }
}
