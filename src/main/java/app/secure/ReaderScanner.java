/*
 * Tracks BLE readers seen in scan results and hands each sighting to the opening trigger mediator,
 * whose decision onScanResult returns. Each result creates or updates a BleReader and posts an
 * appeared or updated visibility event. A cleanup pulse drops readers not seen within the scan
 * timeout and posts disappeared events. Range listeners and the mediator are told when the set
 * goes from empty to non-empty and back again. start restarts the mediator and the pulse, and
 * stopScanning halts both.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReaderScanner implements PulseCallback {

    private static final Logger logger = LoggerFactory.getLogger(ReaderScanner.class);

    /**
     * Listeners are told when readers come in range and again once none remain.
     */
    private final List<ReaderRangeListener> listeners = new ArrayList<ReaderRangeListener>();
    /**
     * Keyed by reader address, with one BleReader per address; whether it is empty drives the
     * range notifications.
     */
    private final Map<String, BleReader> readers = new ConcurrentHashMap<String, BleReader>();
    private final RssiComparator rssiComparator = new RssiComparator();

    private final ScanConfiguration scanConfiguration;
    private final EventBus eventBus;
    private final OpeningTriggerMediator openingTriggerMediator;
    private final Pulse scanPulse;
    private final AdvertisementParser advertisementParser;

    public ReaderScanner(ScanConfiguration scanConfiguration, WorkThread thread, EventBus eventBus) {
        this.scanConfiguration = scanConfiguration;
        this.eventBus = eventBus;
        openingTriggerMediator = scanConfiguration.getRootOpeningTrigger();
        scanPulse = new Pulse<Void>(thread, this, scanConfiguration.getReaderScanningParams().getScanCleanupInterval());
        advertisementParser = new AdvertisementParser(scanConfiguration.getDefaultAdvertisementVendorData());
    }

    private void notifyReadersInRange() {
        for (ReaderRangeListener listener : listeners) {
            listener.onReadersInRange();
        }
        openingTriggerMediator.readersInRange();
    }

    private void notifyNoReadersInRange() {
        for (ReaderRangeListener listener : listeners) {
            listener.onNoReadersInRange();
        }
        openingTriggerMediator.noReadersInRange();
    }

    /**
     * Sorts by descending RSSI. compare(-50, -70) computes Integer(-70).compareTo(-50), which is
     * negative, so the stronger -50 reader comes first.
     */
    private static class RssiComparator implements Comparator<Reader> {

        @Override
        public int compare(Reader a, Reader b) {
            return Integer.valueOf(b.rssi()).compareTo(a.rssi());
        }
    }

    /**
     * Copies the values under a lock on the map and then sorts the copy, so callers get a
     * read-only list, strongest signal first, whose order and membership later scans leave
     * unchanged.
     */
    private List<Reader> sortedReaders() {
        ArrayList<Reader> sortedList;
        synchronized (readers) {
            sortedList = new ArrayList<Reader>(readers.values());
        }
        Collections.sort(sortedList, rssiComparator);
        return Collections.unmodifiableList(sortedList);
    }

    public boolean hasReaders() {
        return !readers.isEmpty();
    }

    /**
     * Schedules the pulse without a message; onScanPulse ignores its argument.
     */
    public void scheduleScan() {
        scanPulse.schedule();
    }

    public void addListener(ReaderRangeListener listener) {
        listeners.add(listener);
    }

    /**
     * A reader expires when its last scan is strictly older than currentTime minus the scan
     * timeout. At 10000 ms with a 3000 ms timeout the threshold is 7000, so a reader last seen at
     * 6500 is removed and one seen at 7000 stays. Removal goes through the iterator, and each
     * removed reader gets a disappeared event.
     */
    public void removeExpiredReaders(long currentTime) {
        boolean wasEmpty = readers.isEmpty();
        long expiredThreshold = currentTime - scanConfiguration.getReaderScanningParams().getScanTimeout();

        Iterator<BleReader> iterator = readers.values().iterator();
        while (iterator.hasNext()) {
            Reader reader = iterator.next();
            if (expiredThreshold > reader.lastScan()) {
                logger.debug("Removing expired reader: {}", reader);
                iterator.remove();
                eventBus.post(ReaderVisibilityEvent.readerDisappeared(((BleReader) reader).toReader()),
                        ReaderVisibilityEvent.class);
            }
        }

        // Fires only on the change to empty, so a map that was already empty, or a pass that
        // removes nothing, sends no notification.
        if (readers.isEmpty() && !wasEmpty) {
            logger.debug("No readers detected in the vicinity");
            notifyNoReadersInRange();
        }
    }

    public void start() {
        // Stopping first cancels any pending pulse and stops the mediator, so start also works as
        // a restart.
        stopScanning();
        openingTriggerMediator.start();
        scheduleScan();
    }

    public void destroy() {
        openingTriggerMediator.destroy();
        listeners.clear();
        readers.clear();
    }

    public void onScanPulse(Void aVoid) {
        if (hasReaders()) {
            removeExpiredReaders(System.currentTimeMillis());
        }
    }

    public OpeningTriggerAction onScanResult(BleScanEvent bleScanEvent) {
        boolean wasEmpty = readers.isEmpty();

        String readerAddress = bleScanEvent.getAddress();

        final boolean readerAppeared;
        BleReader bleReader = readers.get(readerAddress);
        // The advertisement is parsed on every result, not only for new readers, and its name is
        // applied again through onAdvertisement.
        ReaderInfo readerInfo = advertisementParser.parseAdvertisement(bleScanEvent.getScanRecord());
        if (bleReader == null) {
            bleReader = new BleReader(readerAddress, readerInfo.getName(), readerInfo.getAdvertisement());
            readers.put(readerAddress, bleReader);
            readerAppeared = true;
        } else {
            readerAppeared = false;
        }

        RssiSensitivity rssiSensitivity = scanConfiguration.rssiSensitivity();
        bleReader.onAdvertisement(bleScanEvent, readerInfo.getName(), rssiSensitivity);

        // wasEmpty was read before this reader was added, so range listeners hear only about the
        // first reader after an empty period.
        if (wasEmpty) {
            logger.debug("Readers detected in vicinity");
            notifyReadersInRange();
        }

        final Reader reader = bleReader.toReader();
        if (readerAppeared) {
            eventBus.post(ReaderVisibilityEvent.readerAppeared(reader), ReaderVisibilityEvent.class);
        } else {
            eventBus.post(ReaderVisibilityEvent.readerUpdated(reader), ReaderVisibilityEvent.class);
        }
        // The mediator decides what opening action to take for this scanned reader, and its answer
        // is the return value.
        return openingTriggerMediator.scanReceived(reader);
    }

    public void stopScanning() {
        scanPulse.cancel();
        openingTriggerMediator.stop();
    }

    public void onSessionFinished(OpeningStatus openingStatus, OpeningTriggerAction action) {
        logger.debug("readerSessionFinished()");
        String deviceAddress = action.getReaderAddress();
        openingTriggerMediator.sessionFinished(deviceAddress, openingStatus, action.openingType());
    }

    public void initScanner(BleScanner bleScanner) {
        openingTriggerMediator.create(bleScanner);
    }

    public List<Reader> getReaders() {
        return sortedReaders();
    }

    @Override
    public void onPulsation(Object message) {
        onScanPulse((Void) message);
    }

}
