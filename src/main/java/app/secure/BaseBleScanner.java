package app.secure;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleScanner;

/**
 * Abstract base class for the BLE scanner with extra methods.
 */
public abstract class BaseBleScanner implements BleScanner {

    /**
     * Called with the reader context before the scanner is used.
     */
    public abstract void init(Context context, ReaderContext readerContext);

    public abstract void onReset();
}
