/*
 * Holds the last server sync time. A value of -1 keeps the earlier value, and the getter returns a
 * copy or null.
 */
package app.secure;

import java.util.Date;

public class SyncTimestamp {

  private Date lastServerSync;
  
  public void setLastServerSync(final long lastServerSyncMs) {
    if (lastServerSyncMs != -1) {
      this.lastServerSync = new Date(lastServerSyncMs);
    }
  }

  public Date getLastServerSyncDate() {
    return lastServerSync != null ? new Date(lastServerSync.getTime()) : null;
  }

}
