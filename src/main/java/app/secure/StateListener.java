/*
 * Callbacks reporting reset, messages, progress, state changes and final opening results.
 */
package app.secure;

public interface StateListener {
  void onReset();
  void onMessage(String message);
  void onProgress(String message, int progress);
  void onStateChanged(OpeningEvent.OpeningEventType oet);
  void onResult(OpeningEvent result);
}
