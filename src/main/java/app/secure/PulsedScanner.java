/*
 * Adds a periodic check to LollipopScanner. A pulse runs while scanning and restarts the scan when
 * no readers are in range and shouldRestart allows it.
 */
package app.secure;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.N)
public class PulsedScanner extends LollipopScanner implements PulseCallback<Object> {

  private final Pulse<Object> pulse;

  public static final int PULSE_INTERVAL_MS = 60000;
  private static final Logger LOG = LoggerFactory.getLogger(PulsedScanner.class);

  public PulsedScanner(final Context context, final WorkThread workThread, final Availability availability,
      final SessionHost sessionHost, final ScanConfiguration scanConfiguration) {
    super(context, workThread, availability, sessionHost, scanConfiguration);
    // Created once with this scanner as callback and an interval of PULSE_INTERVAL_MS, which is
    // 60000 ms.
    pulse = new Pulse<>(workThread, this, PULSE_INTERVAL_MS);
  }

  @Override
  public boolean stopScanInternal() {
    // The pulse is cancelled first in both stop and pause, so pulsations belong only to the span
    // between startScanInternal and the next stop or pause.
    pulse.cancel();
    return super.stopScanInternal();
  }

  @Override
  public void pause() {
    pulse.cancel();
    super.pause();
  }


  @Override
  public boolean startScanInternal() {
    // Scheduled before the superclass starts scanning, and scheduled even when super returns
    // false.
    pulse.schedule();
    return super.startScanInternal();
  }

  @Override
  public void onPulsation(Object o) {
    LOG.debug("onPulsation()");
    // Readers in range skip the restart entirely; only when none are in range is shouldRestart
    // consulted.
    if (!isReadersInRange()) {
      if (shouldRestart()) {
        LOG.debug("restart scanning");
        restartScanning();
      }
    }
  }

}
