package app.secure;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class SessionFactory extends TaskFactory {
    private final Context context;

    public SessionFactory(Context context) {
        this.context = context;
    }

    @Override
    public TaskSequence createScanTask(MobileKeysCallback callback, HttpClient httpClient, EndpointContext endpointContext, CredentialStore2 preferenceStore, Queue<DeviceRecord> recordQueue, List<ApplicationProperty> properties) {
        // Builds a one-step sequence that hands every given dependency to EndpointMigration.
        return new TaskSequence(Arrays.asList(new EndpointMigration(httpClient, endpointContext, preferenceStore, recordQueue, properties)), callback);
    }

    @Override
    public TaskSequence createEmptyTask() {
        // Three steps in this fixed order, with no callback attached, so no outcome is reported.
        return new TaskSequence(Arrays.asList(new KeyMaterialStore(context), new BleStep(context), new PreferenceMigrator(context)), null);
    }
}
