package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/**
 * The BLE scanning service as the opening triggers see it.
 */
public interface BleScanner {
    List<Reader> listReaders();

    void open(Reader reader, OpeningType openingType);

    ReaderConnectionListener getReaderConnectionListener();
}
