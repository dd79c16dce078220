/*
 * Schedules a one-shot wake-up alarm that starts the given service's own class again one minute
 * after the call. Restart and retry take the same path.
 */
package app.secure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Schedules alarms to start/resume a Service after a specific period of time.
 */
public class ServiceAlarmScheduler<T extends Service> {

  private static final int RETRY_INTERVAL_MS = 60 * 1000;
  /**
   * With the default request code of 99, a new alarm for an equal intent reuses the same
   * PendingIntent and replaces the earlier alarm.
   */
  private int requestCode;

  public ServiceAlarmScheduler() {
    this.requestCode = 99;
  }

  public ServiceAlarmScheduler(final int requestCode) {
    this.requestCode = requestCode;
  }

  private void scheduleAlarm(final T service) {
    final Intent intent = new Intent(service.getApplicationContext(), service.getClass());
    intent.setPackage(service.getPackageName());
    if (android.os.Build.VERSION.SDK_INT >= 16) {
      intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
    }
    final PendingIntent pendingIntent =
        PendingIntent.getService(service, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
    final AlarmManager alarmManager =
        (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
    // RTC_WAKEUP uses wall-clock time and wakes the device. For example, a call at time t fires at
    // t + 60000 ms.
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_INTERVAL_MS,
        pendingIntent);
  }

  public void scheduleRestart(final T service) {
    scheduleAlarm(service);
  }

  public void scheduleRetry(final T service) {
    scheduleAlarm(service);
  }

}
