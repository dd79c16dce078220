package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionTask implements Task {

  private static final Logger LOG = LoggerFactory.getLogger(SessionTask.class);

  private final MobileKeysCallback callback;

  private final StateListener session;

  private final EndpointStore scheduler;

  public SessionTask(final MobileKeysCallback callback, final StateListener session,
      final EndpointStore scheduler) {
    this.callback = callback;
    this.session = session;
    this.scheduler = scheduler;
  }

  /**
   * Checks whether the device is rooted before resetting the session. It returns an outcome
   * that wraps the caller's callback.
   */
  @Override
  public Outcome execute() {
    scheduler.detectRootedDevice();
    session.onReset();
    return new CallbackOutcome(callback);
  }
}
