package app.secure;

/**
 * Wraps a Lifecycle2 as a Runnable so it can be started elsewhere.
 */
public class CallbackNotifier implements Runnable {

  private Lifecycle2 task;

  public CallbackNotifier(final Lifecycle2 task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.start();
  }

}
