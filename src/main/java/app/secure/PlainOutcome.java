package app.secure;

/**
 * deliver does nothing. isSuccessful reports the constructor value.
 */
public class PlainOutcome implements Outcome {

  /**
   * Fixed at construction, so isSuccessful always gives the same answer.
   */
  private final boolean result;

  public PlainOutcome(boolean result) {
    this.result = result;
  }

  @Override
  public void deliver() {}

  @Override
  public boolean isSuccessful() {
    return result;
  }

}
