/*
 * Receives scan lifecycle callbacks: start, each BLE event, stop.
 */
package app.secure;

public interface SessionHost {

  void onScanStarted();

  void onScanEvent(BleScanEvent bleScanEvent);

  void onScanStopped();

}
