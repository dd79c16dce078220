package app.secure;

/**
 * Wraps an Outcome as a Runnable so it can be delivered elsewhere.
 */
public class CallbackNotifier implements Runnable {

  private Outcome outcome;

  public CallbackNotifier(final Outcome outcome) {
    this.outcome = outcome;
  }

  @Override
  public void run() {
    outcome.deliver();
  }

}
