/*
 * Abstract Android service that first confirms the Mobile Keys SDK, BLE hardware and BLE
 * permission. It then starts a looper work thread and a reader manager, and hands itself to that
 * manager as the ReaderContext. The ReaderContext getters fetch the SDK's MobileKeys, connection
 * controller and scan configuration on demand. onDestroy resets the manager before it quits the
 * thread.
 */
package app.secure;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.LooperThread;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleService extends Service implements ReaderContext {
    private static final Logger logger = LoggerFactory.getLogger(BleService.class);

    /**
     * Both fields stay null when onCreate returns early, which onDestroy checks for.
     */
    private BaseBleScanner readerManager;
    private WorkThread workThread;

    public ReaderConnectionController getConnectionController(){
        return MobileKeysApi.getInstance().getReaderConnectionController();
    }

    /**
     * Public and non-final, so a subclass can supply a different reader manager.
     */
    public BaseBleScanner createReaderManager(){ return new BleReaderService(new ScannerFactory()); }

    @Override
    public WorkThread getWorkThread() {
        return workThread;
    }

    @Override
    public MobileKeys getMobileKeys() {
        // Returns null instead of passing on the SDK's IllegalStateException, so callers must
        // handle a null result.
        MobileKeys mobileKeys;
        try {
            mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        } catch (IllegalStateException e){
            logger.error("getMobileKeysApi()", e);
            mobileKeys = null;
        }
        return mobileKeys;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return getConnectionController().getScanConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null from onBind refuses every bind request; clients can only start the
        // service.
        logger.error("Binding to this service is disallowed");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("Service created");

        if (!MobileKeysApi.getInstance().isInitialized()) {
            logger.warn("Mobile Keys SDK not initialized. Bluetooth LE service unable to operate and is shutting down");
            stopSelf();
            return;
        }
        if (!BleSupportHelper.supportsBle(this)) {
            logger.warn("No bluetooth LE detected, stopping BLE service");
            stopSelf();
            return;
        }
        if (!BleSupportHelper.hasBlePermission(this)) {
            // Unlike the two cases above, the service keeps running here. workThread and
            // readerManager stay null, so getWorkThread() returns null.
            logger.warn("Bluetooth LE permission denied, starting service without initiating BLE");
            return;
        }
        // The thread is started before the manager is created and initialized, so getWorkThread()
        // is non-null by the time init runs.
        workThread = LooperThread.createAndStart();
        readerManager = createReaderManager();
        readerManager.init(this, this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("Service destroyed");

        // The manager is reset while its work thread is still running; the thread is quit only
        // afterwards.
        if(readerManager != null){ readerManager.onReset(); }
        readerManager = null;
        if(workThread != null) { workThread.quit(); }
        workThread = null;
    }
}
