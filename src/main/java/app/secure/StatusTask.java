package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order matters in execute: if root detection throws, the listener is not reset, and TaskExecution
 * logs the failure and delivers no outcome.
 */
public class StatusTask implements Task {

  private static final Logger LOG = LoggerFactory.getLogger(StatusTask.class);

  private final MobileKeysCallback callback;

  private final StateListener listener;

  private final EndpointStore store;

  public StatusTask(final MobileKeysCallback callback, final StateListener listener,
      final EndpointStore store) {
    this.callback = callback;
    this.listener = listener;
    this.store = store;
  }

  /**
   * Checks whether the device is rooted before resetting the listener. It returns an outcome
   * that wraps the caller's callback.
   */
  @Override
  public Outcome execute() {
    store.detectRootedDevice();
    listener.onReset();
    return new CallbackOutcome(callback);
  }
}
