/*
 * Runs one BLE opening attempt against a reader. GATT callbacks are wrapped as QueuedEvent tasks
 * and posted to the work thread, which hands them to a protocol handler built from the reader's
 * protocol version. That handler reports progress back through the listener methods below; each of
 * those moves the state field and re-arms the single pulse. APDUs from the handler are answered by
 * the Seos session manager. Every outcome ends in finishOpening, which tears the link down and
 * then either reconnects on a communication failure while retries remain, or reports the result
 * and marks the session CLOSED.
 */
package app.secure;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.text.TextUtils;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleSession implements PulseCallback<Object>, ConnectionSession,
        SessionListener, BleGatt.GattCallbackListener {
    private static final Logger log = LoggerFactory.getLogger(BleSession.class);
    private final WorkThread workThread;
    private final int idleTimeout, connectionTimeout, disconnectionTimeout;
    private final Pulse pulse;
    private final GattConnection gattConnector;
    private final ReaderMessage readerMessage;
    private final OpeningListener listener;
    private final ProtocolHandler protocol;
    private SeosReaderSessionManager seosSession;
    /**
     * connect decrements this before each attempt, and shouldRetry needs it above zero. From 3 the
     * trace is 3→2 on the first connect, then 2→1 and 1→0 on two retries, after which a failure is
     * reported. Nothing here restores it, so the budget covers the object's whole life.
     */
    private int retriesLeft = 3;
    /**
     * Starting CLOSED means checkOpen throws for any listener callback before connect runs.
     * Likewise, QueuedEvent.run drops the event and calls resetState.
     */
    private ConnectionState state = ConnectionState.CLOSED;

    public BleSession(OpeningListener listener, GattConnection gattConnector, SeosReaderSessionManager seosSession,
                      Reader reader, ReaderMessage readerMessage, WorkThread workThread,
                      ScanConfiguration configuration) {
        this.listener = listener;
        this.workThread = workThread;

        this.gattConnector = gattConnector;
        this.seosSession = seosSession;
        ReaderConnectionParams readerConnectionParams = configuration.getReaderConnectionParams();
        this.connectionTimeout = readerConnectionParams.getConnectionTimeout();
        this.idleTimeout = readerConnectionParams.getIdleTimeout();
        this.disconnectionTimeout = readerConnectionParams.getDisconnectionTimeout();
        // The handler gets this object as its listener, so its progress calls land in the
        // SessionListener and ConnectionSession methods below.
        this.protocol = new ReaderConnectionFactory(workThread, configuration)
                .createConnection(reader.protocolVersion(), this);
        this.readerMessage = readerMessage;
        this.pulse = new Pulse<Object>(workThread, this, connectionTimeout, true);
        log.debug("BLE session initialized");
    }

    @Override
    public void onGattConnectionStateChanged(final BleGatt gatt, final int status, final int newState) {
        // Each GATT callback is posted rather than handled inline, so protocol handling runs on
        // the work thread in arrival order. The timestamp lets QueuedEvent log how long the event
        // waited in the queue.
        workThread.post(new QueuedEvent("onConnectionStateChange", System.currentTimeMillis()) {
            @Override
            public void processEvent() {
                protocol.onConnectionStateChange(gattConnector, status, newState);
            }
        });
    }

    @Override
    public void onGattServicesDiscovered(BleGatt gatt, final int status) {
        workThread.post(new QueuedEvent("onServicesDiscovered", System.currentTimeMillis()) {
            @Override
            public void processEvent() {
                protocol.onServicesDiscovered(gattConnector, status);
            }
        });
    }

    @Override
    public void onGattMtuChanged(BleGatt gatt, final int mtu, final int status) {
        workThread.post(new QueuedEvent("onMtuChanged", System.currentTimeMillis()) {
            @Override
            public void processEvent() {
                protocol.onMtuChanged(gattConnector, mtu, status);
            }
        });
    }

    @Override
    public void onGattCharacteristicChanged(BleGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // Read value and UUID now; the posted task runs later on the work thread.
        final byte[] value = characteristic.getValue();
        final UUID uuid = characteristic.getUuid();
        workThread.post(new QueuedEvent("onCharacteristicChanged", System.currentTimeMillis()) {
            @Override
            public void processEvent() throws StatusWordException {
                protocol.onCharacteristicChanged(gattConnector, value, uuid);
            }
        });
    }

    @Override
    public void onGattCharacteristicWritten(BleGatt gatt,
                                            final BluetoothGattCharacteristic characteristic, final int status) {
        // Read value and UUID now; the posted task runs later on the work thread.
        final byte[] value = characteristic.getValue();
        final UUID uuid = characteristic.getUuid();
        workThread.post(new QueuedEvent("onCharacteristicWrite", System.currentTimeMillis()) {
            @Override
            public void processEvent() {
                protocol.onCharacteristicWrite(gattConnector, value, uuid, status);
            }
        });
    }

    @Override
    public void onGattDescriptorWritten(BleGatt gatt,
                                        final BluetoothGattDescriptor descriptor, final int status) {
        // Unlike the characteristic callbacks above, which copy values at callback time, this
        // looks up the characteristic UUID only when the task runs.
        workThread.post(new QueuedEvent("onDescriptorWrite", System.currentTimeMillis()) {
            @Override
            public void processEvent() {
                protocol.onDescriptorWritten(gattConnector, descriptor.getCharacteristic().getUuid(), status);
            }
        });
    }

    @Override
    public void onPulsation(Object argument) {
        log.info("OnPulstation state: {}", state);
        // The timeout is reported to readerMessage in both branches, before deciding whether this
        // is a final teardown or a live timeout.
        readerMessage.onTimeout(state, ReaderMessage.EventSource.READER_BLE);
        // A terminal state such as CLOSED means the disconnection pulse armed by finishOpening has
        // expired, so everything is torn down. Any other state is an idle or connect timeout and
        // finishes as TIMED_OUT.
        if (state.isTerminal()) {
            resetState();
        } else {
            onTimeout(null);
        }
    }

    @Override
    public boolean connect() {
        // Starts a connection attempt and consumes one retry. The pulse is
        // armed first so a connect that never calls back still times out through onPulsation.
        log.debug("Scheduling conncection, attempt remaining {}", retriesLeft);
        // readerMessage sees the count before the decrement, so the first attempt reports 3.
        readerMessage.onConnectAttempt(retriesLeft);
        retriesLeft--;
        state = ConnectionState.CONNECTING;
        pulse.schedule(connectionTimeout);
        return gattConnector.connect(this);
    }

    @Override
    public void onSubscribing() {
        // Each progress callback calls checkOpen first, so a late callback after closing throws
        // instead of reviving the state. It then re-arms the idle timeout and records the new
        // stage.
        checkOpen();
        pulse.schedule(idleTimeout);
        log.debug("onSubscribing current state: {}", state);
        state = ConnectionState.SUBSCRIBING;
    }

    @Override
    public void onEndOfTransaction(ReaderResult result) {
        checkOpen();
        log.debug("onEndOfTransaction current state: {}", state);
        // A null result becomes BLUETOOTH_COMMUNICATION_FAILED in toOpeningResult, which makes it
        // eligible for a retry.
        readerMessage.onDisconnecting(state, result);
        finishOpening(toOpeningResult(result));
    }

    @Override
    public void onServicesDiscovered() {
        checkOpen();
        pulse.schedule(idleTimeout);
        log.debug("onServicesDiscovered current state: {}", state);
        state = ConnectionState.DISCOVERED;
    }

    @Override
    public void onTimeout(String reason) {
        log.debug("onTimeout current state: {}", state);
        state = ConnectionState.TIMEOUT;
        // A null or empty reason skips the specific report. Only "APDU timer" and "Fragment timer"
        // are matched, ignoring case. TIMED_OUT is never retried, because shouldRetry accepts only
        // communication failures.
        if (!TextUtils.isEmpty(reason)) {
            if (reason.equalsIgnoreCase("APDU timer")) {
                readerMessage.onTimeout(state, ReaderMessage.EventSource.READER_APDU);
            } else if (reason.equalsIgnoreCase("Fragment timer")) {
                readerMessage.onTimeout(state, ReaderMessage.EventSource.READER_FRAGMENT);
            }
        }
        finishOpening(new OpeningResult(OpeningStatus.TIMED_OUT));
    }

    @Override
    public void onDisconnected() {
        checkOpen();
        log.debug("onDisconnected current state: {}", state);
        state = ConnectionState.DISCONNECTED;
        // While retriesLeft is above zero, this status makes finishOpening reconnect instead of
        // reporting the disconnect.
        OpeningResult opening = new OpeningResult(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
        finishOpening(opening);
    }

    @Override
    public void onConnected() {
        checkOpen();
        pulse.schedule(idleTimeout);
        log.debug("onConnected current state: {}", state);
        state = ConnectionState.CONNECTED;
    }

    @Override
    public byte[] transceive(final byte[] apdu) throws StatusWordException {
        checkOpen();
        pulse.schedule(idleTimeout);
        log.debug("onRead current state: {}", state);
        state = ConnectionState.TRANSMIT;
        // The Seos session is opened lazily on the first APDU and reused for later ones. A
        // StatusWordException from opening or processing goes to the caller.
        openSeosSession();
        return seosSession.processApdu(apdu).getData();
    }

    @Override
    public void onWrite() {
        checkOpen();
        pulse.schedule(idleTimeout);
        log.debug("onWrite current state: {}", state);
        state = ConnectionState.RECEIVE;
    }

    @Override
    public boolean isOpen() {
        // Every state except CLOSED counts as open, including TIMEOUT and DISCONNECTED, which
        // finishOpening passes through before closing.
        return state != ConnectionState.CLOSED;
    }

    @Override
    public void resetState() {
        // An open session is first reported as TIMED_OUT. If it is already CLOSED, only the
        // disconnect and close steps repeat. The pulse that finishOpening may have just armed is
        // then cancelled, so it never fires.
        finishOpening(new OpeningResult(OpeningStatus.TIMED_OUT));
        pulse.cancel();
        gattConnector.close();
        protocol.onReaderDisconnected();
    }

    @Override
    public String toString() {
        return "Ble Session with state: " + state;
    }

    private void openSeosSession() throws StatusWordException {
        if (!seosSession.isSessionActive()) {
            seosSession.openSession();
            log.debug("Seos session opened by BLE session");
        } else {
            log.debug("Seos session already opened");
        }
    }

    private boolean shouldRetry(OpeningStatus openingStatus) {
        return retriesLeft > 0 && openingStatus == OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;
    }

    private void finishOpening(OpeningResult result) {
        // These teardown steps run on every call, even when the session is already CLOSED. Only
        // the reporting below is guarded.
        gattConnector.disconnect();
        protocol.onReaderTimeout();
        seosSession.closeSession();
        // Worked retry trace: after onDisconnected with retriesLeft 2, shouldRetry is true.
        // connect then sets CONNECTING and leaves 1, and nothing is reported to the listener.
        if (state != ConnectionState.CLOSED) {
            OpeningStatus openingStatus = result.getOpeningStatus();
            // Scheduled before a possible retry. connect then reschedules with
            // connectionTimeout; otherwise this pulse later fires onPulsation in CLOSED state,
            // which is terminal and triggers resetState.
            pulse.schedule(disconnectionTimeout);
            // If reconnecting throws, the failure is only logged and execution falls through to
            // report the original result and close.
            try {
                if (shouldRetry(openingStatus)) {
                    log.info("Doing a retry");
                    this.connect();
                    return;
                }
            }catch (RuntimeException e) {
                log.warn("Failed doing a reconnect", e);
            }
            // CLOSED is set before the listener runs, so any later finishOpening call skips this
            // block and the result is reported once per attempt chain.
            state = ConnectionState.CLOSED;
            readerMessage.closeWithStatus(result.getOpeningStatus());
            listener.onOpening(result, readerMessage);
            seosSession.requestReadback();
        }
    }

    private void checkOpen() {
        try {
            // MobileKeysException is checked, so it is thrown through sneakyThrow to leave callers
            // without a throws clause. The catch receives the exception just thrown and passes it
            // on unchanged.
            if (state == ConnectionState.CLOSED) {
                throw new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts the call.
        // The cast is erased at run time, and the original throwable propagates. The return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * A GATT callback that runs on the work thread. Each run re-arms the idle timeout, then maps
     * failures to opening results: ReaderException and other RuntimeExceptions become
     * BLUETOOTH_COMMUNICATION_FAILED, which can be retried. MobileKeysException becomes BUSY for
     * SDK_BUSY and READER_FAILURE otherwise.
     */
    private abstract class QueuedEvent implements Runnable {
        private final String eventName;
        private final long enqueuedAt;

        public QueuedEvent(String name, long enqueued) {
            this.eventName = name;
            this.enqueuedAt = enqueued;
        }

        public abstract void processEvent() throws StatusWordException;

        @Override
        public void run() {
            // Events queued before the session closed can still arrive. Each one triggers
            // resetState, so a late callback also forces a full teardown.
            if (state == ConnectionState.CLOSED) {
                log.debug("State is closed ignore event {}", eventName);
                resetState();
                return;
            }
            try {
                long start = System.currentTimeMillis();
                log.debug("{}: Time in queue: {} ms", eventName, start - enqueuedAt);
                // The timeout is re-armed before processing, so a slow protocol step still runs
                // under the idle timeout.
                pulse.schedule(idleTimeout);
                processEvent();
                log.debug("{}: Processing time: {} ms", eventName, System.currentTimeMillis() - start);
            } catch (ReaderException e) {
                log.warn("{}: BLE session failed: " + e.getMessage() + ", disconnecting!", eventName);
                finishOpening(new OpeningResult(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED));
            } catch (MobileKeysException e) {
                log.debug("Failed to process command {}", e);
                OpeningStatus openingStatus = (e.getErrorCode() == MobileKeysApiErrorCode.SDK_BUSY)
                        ? OpeningStatus.BUSY : OpeningStatus.READER_FAILURE;
                finishOpening(new OpeningResult(openingStatus));
            } catch (RuntimeException e) {
                log.debug("Failed to process command {}", e);
                finishOpening(new OpeningResult(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED));
            }
        }
    }

    private static OpeningResult toOpeningResult(ReaderResult result) {
        OpeningResult finishedOpening;
        // A reader result keeps its own status and payload. A missing result is classed as a
        // communication failure.
        if (result != null) {
            log.debug("Reader result code: {}", result);
            finishedOpening = new OpeningResult(result.getStatus(), result.getPayload());
        } else {
            log.debug("Unclassified failure");
            finishedOpening = new OpeningResult(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
        }
        return finishedOpening;
    }
}
