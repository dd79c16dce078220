/*
 * Builds a protocol handler for a reader. Each connection gets its own fragment queue, assembler
 * and APDU timers, while all connections share one work thread and scan configuration.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.ReaderVersion;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

public class ReaderConnectionFactory {
    private final WorkThread workThread;
    private final ScanConfiguration scanConfiguration;

    public ReaderConnectionFactory(WorkThread workThread, ScanConfiguration scanConfiguration) {
        this.workThread = workThread;
        this.scanConfiguration = scanConfiguration;
    }

    public ProtocolHandler createConnection(ReaderVersion readerVersion, SessionListener sessionListener) {
        // V1 and V1NA get the same handler type; any other version, null included, throws
        // IllegalArgumentException.
        if (readerVersion == ReaderVersion.V1 || readerVersion == ReaderVersion.V1NA) {
            return new BleGattCallback(
                new FragmentQueue(),
                new FragmentAssembler(),
                new ApduTimers(workThread, scanConfiguration.getReaderConnectionParams()),
                   scanConfiguration, sessionListener);
        } else {
            throw new IllegalArgumentException("Protocol version not supported: "+readerVersion);
        }
    }
}
