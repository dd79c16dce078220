package app.secure;

/**
 * start does nothing. isStarted reports the constructor value whether or not start was called.
 */
public class FixedLifecycle implements Lifecycle2 {

  private final boolean result;

  public FixedLifecycle(boolean result) {
    this.result = result;
  }

  @Override
  public void start() {}

  @Override
  public boolean isStarted() {
    return result;
  }

}
