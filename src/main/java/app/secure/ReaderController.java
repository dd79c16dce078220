package app.secure;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.util.List;

/**
 * Reader connection controller backed by the BLE scan service and the root opening trigger of the scan configuration.
 */
public class ReaderController implements ReaderConnectionController
{

    private ScanConfiguration scanConfiguration;

    
    public ReaderController(Context ctx, ScanConfiguration scanConfiguration)
    {
        this.scanConfiguration = scanConfiguration;
        // Keeps only the application context, so this controller does not hold on to an Activity.
        this.context = ctx.getApplicationContext();
    }

    private final Context context;

    /**
     * {@inheritDoc}
     */
    @Override
    public int countReaders()
    {
        return scanConfiguration.getRootOpeningTrigger().listReaders().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disableHce()
    {
        // The HCE service component is toggled only on API 19 and newer; on older devices both HCE
        // calls do nothing.
        if (Build.VERSION.SDK_INT >= 19)
        {
            AndroidComponentUtil.toggleComponent(context, HceService.class, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableHce()
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            AndroidComponentUtil.toggleComponent(context, HceService.class, true);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return the current value.
     */
    @Override
    public ScanConfiguration getScanConfiguration()
    {
        return scanConfiguration;
    }

    /**
     * {@inheritDoc}
     * 
     * @return whether there is currently a running operation, for scanning.
     */
    @Override
    public boolean isScanning()
    {
        // Both conditions are required: the service process running and the root opening trigger
        // started.
        return AndroidComponentUtil.isServiceRunning(context, BleScanService.class)
                && scanConfiguration.getRootOpeningTrigger().isStarted();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reader> listReaders()
    {
        return scanConfiguration.getRootOpeningTrigger().listReaders();
    }

    /**
     * {@inheritDoc}
     *
     * @param reader
     *            the BLE reader.
     * @param type
     *            the opening type, see {@link com.assaabloy.mobilekeys.api.ble.OpeningType}
     */
    @Override
    public void openReader(Reader reader, OpeningType type)
    {
        scanConfiguration.getRootOpeningTrigger().openReader(reader, type);
    }

    /**
     * {@inheritDoc}.
     *
     * @param notification a notification to display while it is running.
     * @see #startScanning()
     */
    @Override
    public void startForegroundScanning(Notification notification)
    {
        // Unlike startScanning, this keeps the service in the foreground with the given
        // notification.
        BleScanService.startForegroundScanning(context, notification);
    }

    /**
     * Starts the {@link com.assaabloy.mobilekeys.api.ble.BleScanService}.
     *
     * @see #startForegroundScanning(android.app.Notification)
     */
    @Override
    public void startScanning()
    {
        // Starts the service without a notification; the service decides how long it keeps
        // running.
        BleScanService.startScanning(context);
    }

    /**
     * Stops the scanning handled by the underlying scan service.
     */
    @Override
    public void stopScanning()
    {
        BleScanService.stopScanning(context);
    }
}
