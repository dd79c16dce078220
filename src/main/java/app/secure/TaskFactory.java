package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class TaskFactory {

  /**
   * Every argument is ignored. The result is a runner over an empty list, as in createStorageMigrationTask.
   */
  public MigrationRunner createStartupTask(final MobileKeysCallback callback,
      final HttpClient httpClient, final EndpointContext endpoint, final EndpointStore credentials,
      final Queue<PendingRequest> commands, final List<ApplicationProperty> properties) {
    return new MigrationRunner(Collections.emptyList());
  }

  /**
   * This gives the same empty runner as createStartupTask, a new instance on each call.
   */
  public MigrationRunner createStorageMigrationTask() {
    return new MigrationRunner(Collections.emptyList());
  }

}
