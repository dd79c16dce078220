/*
 * Gives a reader component its shared pieces: the work thread, the MobileKeys instance, the scan
 * configuration and the reader connection listener.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

public interface ReaderContext {

    WorkThread getWorkThread();

    MobileKeys getMobileKeys();

    ScanConfiguration getScanConfiguration();

    ReaderConnectionListener getReaderConnectionListener();


}
