/*
 * Supplies the two migration runners the SDK needs. The startup runner wraps a single
 * EndpointMigration step and reports to the caller's callback. The storage runner wraps three
 * steps built from the stored Context and is given no callback.
 */
package app.secure;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class MigrationTaskFactory extends TaskFactory {
    private final Context context;

    public MigrationTaskFactory(Context context) {
        this.context = context;
    }

    @Override
    public MigrationRunner createStartupTask(MobileKeysCallback callback, HttpClient httpClient, EndpointContext endpointContext, EndpointStore preferenceStore, Queue<PendingRequest> recordQueue, List<ApplicationProperty> properties) {
        // Builds a one-step runner that hands every given dependency to EndpointMigration.
        return new MigrationRunner(Arrays.asList(new EndpointMigration(httpClient, endpointContext, preferenceStore, recordQueue, properties)), callback);
    }

    @Override
    public MigrationRunner createStorageMigrationTask() {
        // Lists the steps in this order: key material, then BLE, then preferences. Each one is
        // built from the same Context that the constructor stored.
        return new MigrationRunner(Arrays.asList(new KeyMaterialStore(context), new BleStep(context), new PreferenceMigrator(context)));
    }
}
