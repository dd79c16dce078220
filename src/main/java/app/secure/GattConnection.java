/*
 * Wraps an Android BluetoothGatt for one reader. connect opens the GATT client with this object as
 * the platform callback. Those callbacks are then forwarded to the listener given to connect, with
 * this wrapper passed in place of the raw BluetoothGatt. The gatt field is set by connect and
 * cleared by a successful close, and most commands return false while it is null. Characteristic
 * reads, descriptor reads, RSSI reads and reliable-write completions are only logged.
 */
package app.secure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.lang.reflect.Method;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattConnection extends BluetoothGattCallback implements BleGatt {

    private static final Logger logger = LoggerFactory.getLogger(GattConnection.class);

    private final Reader reader;
    private final Context context;
    private GattCallbackListener listener;

    private BluetoothGatt gatt;

    public GattConnection(Context context, Reader reader) {
        this.reader = reader;
        this.context = context;
    }

    /**
     * Resolves the reader's address to a BluetoothDevice through the system Bluetooth adapter.
     */
    private BluetoothDevice getRemoteDevice(Context context, String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService( Context.BLUETOOTH_SERVICE );
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Runs only below API level 21, where it calls BluetoothGatt's non-public refresh method by
     * reflection; on newer levels, or if reflection throws, it returns false and the cache is left
     * as it was.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        // This method forces refresh the gatt cache
        boolean success = false;

        if(Build.VERSION.SDK_INT < 21) {
            try {
                // Try to invoke hidden refresh() method in BluetoothGatt class
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    success = (Boolean) refreshMethod.invoke(gatt);
                }
            } catch (Exception e) {
                logger.warn("An exception occured while refreshing device");
            }
        }
        return success;
    }

    @Override
    public boolean readRssi() {
        if (gatt != null) {
            return gatt.readRemoteRssi();
        }
        return false;
    }

    @Override
    public boolean close() {

        // On success the field is cleared, so later commands report false until connect runs
        // again; if the platform close throws, the exception is swallowed, false is returned and
        // the old object is kept.
        if(gatt != null) {
            try {
                gatt.close();
                gatt = null;
                return true;
            } catch (RuntimeException ignore) {
            }
        }

        return false;
    }

    @Override
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (gatt != null) {

            return gatt.writeDescriptor(descriptor);

        }
        return false;
    }

    @Override
    public BluetoothGattService getService(UUID uuid) {
        return gatt.getService(uuid);
    }

    @Override
    public boolean disconnect() {

        // Only asks for the link to drop; the object stays set so close can still release it, and
        // the new state arrives through onConnectionStateChange.
        if(gatt != null) {
            try {
                gatt.disconnect();
                return true;
            } catch (RuntimeException ignore) {
            }
        }

        return false;
    }

    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {

        // Returns true whenever a connection object exists, whatever the platform call itself
        // reports.
        if(gatt != null)
            gatt.setCharacteristicNotification(characteristic, enable);
        else
            return false;

        return true;
    }

    @Override
    public boolean requestHighPerformance(boolean enable) {

        // Priority and MTU requests need API 21. The 512-byte MTU is only a request; the
        // negotiated value arrives later through onMtuChanged and the listener. Passing false
        // changes nothing and returns false.
        if (Build.VERSION.SDK_INT >= 21) {

            if(enable) {
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                gatt.requestMtu(512);
            } else
                return false;

        } else
            return false;

        return true;
    }

    @Override
    public boolean discoverServices() {

        if(gatt != null)
            return gatt.discoverServices();

        return false;
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (gatt != null) {

            return gatt.writeCharacteristic(characteristic);

        }
        return false;
    }

    @Override
    public String getName() {
        // The name comes from the Reader given at construction, and is reported only while a
        // connection object exists.
        if (gatt != null) {
            return reader.getName();
        }
        return null;
    }

    @Override
    public boolean connect(GattCallbackListener listener) {

        // Closing first releases any earlier client, so one wrapper never holds two; the listener
        // is stored before connecting because every forwarded callback uses it.
        close();

        this.listener = listener;
        BluetoothDevice device = getRemoteDevice(context, reader.address());
        // From API 23 the LE transport is requested explicitly; older levels use the default
        // transport and then try to clear the GATT cache. autoConnect is false. The method always
        // reports true, and the real outcome arrives via onConnectionStateChange.
        if(Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, this);
            refreshGatt(gatt);
        }
        return true;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications from the reader arrive here; connect must have set the listener first, as
        // it is used without a check.
        listener.onGattCharacteristicChanged(this, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        logger.warn("onCharacteristicRead, value: " + HexUtils.toHex(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
       listener.onGattCharacteristicWritten(this, characteristic,  status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        listener.onGattConnectionStateChanged(this, status, newState);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        logger.warn("onDescriptorRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        listener.onGattDescriptorWritten(this, descriptor, status);
    }

    @Override 
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        listener.onGattMtuChanged(this, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        logger.warn("onReadRemoteRssi, reader: {}", gatt.getDevice().getAddress());
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        logger.warn("onReliableWriteCompleted");
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        listener.onGattServicesDiscovered(this, status);
    }

}
