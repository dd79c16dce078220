/*
 * Opens doors through the library singleton as the application initialized it. personalize writes
 * the credential by sending APDU scripts from CredentialScripts through a ReaderSession. Then
 * either an NfcReader over a Robolectric HceService taps a key, or a SimulatedBleReader advertises
 * and serves an opening while the app's ReaderConnectionController scans. Listener events are
 * gathered in lists and compared only after the main looper is idled, so that posted callbacks
 * have run. Two further tests cover the EventBus, whose subscribers unregister inside their own
 * callbacks, and LooperThread.quit, which drops work that was still queued.
 */
package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.concurrency.LooperThread;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcReader;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.secure.CredentialScripts;
import app.secure.Environment;
import app.secure.EventBus;
import app.secure.HceAidRange;
import app.secure.SimulatedBleReader;

/** Doors opened through the library as the application initializes it: NFC readers and BLE readers. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOpeningTest {
    /**
     * The key that is written into the credential and that both the NFC tap and the BLE reader ask
     * for.
     */
    private static final Oid DOOR_KEY = new Oid("1.3.6.1.4.1.59999.1.9");

    private MobileKeys mobileKeys;

    /** Personalises the credential with the door's key, as the key service's scripts do. */
    private void personalize() throws MobileKeysException {
        // Personalization commands come first, followed by the commands that issue DOOR_KEY with
        // its metadata.
        List<String> script = new ArrayList<>(CredentialScripts.personalize(77, Environment.TEST.getCode()));
        script.addAll(CredentialScripts.issueKey(DOOR_KEY, new Metadata("ext", "Door", "SEOS", "Building", "1",
                null, null, null, null), CredentialScripts.otpKey(DOOR_KEY)));
        ReaderSession session = mobileKeys.openReaderSession();
        try {
            for (String apdu : script) {
                // Each command must answer with a valid status; the session is closed in finally,
                // even when an assertion fails.
                assertTrue(session.process(ApduCommand.parseHexString(apdu)).isValidStatus());
            }
        } finally {
            session.close();
        }
    }

    @Before
    public void setUp() {
        mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
    }

    @Test
    public void nfcReaderIsAnsweredFromTheCredentialAndTheAppHearsIt() throws MobileKeysException {
        personalize();
        List<String> events = new ArrayList<>();
        HceConnectionCallback callback = new HceConnectionCallback(RuntimeEnvironment.getApplication());
        callback.registerReceiver(new HceConnectionListener() {
            @Override
            public void onHceSessionOpened() {
                events.add("opened");
            }

            @Override
            public void onHceSessionClosed(int reason) {
                events.add("closed");
            }

            @Override
            public void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType infoType) {
                events.add(infoType.name());
            }
        });
        NfcReader reader = new NfcReader(Robolectric.buildService(HceService.class).create().get());

        // Tapping the issued key succeeds, and the first answer the reader received must equal
        // HceAidRange's success response for the applet AID.
        assertTrue(reader.tap(DOOR_KEY));
        byte[] aid = SeosConstants.getSeosAppletAid();
        assertArrayEquals(HceAidRange.successResponse(aid).toBytes(), reader.getAnswers().get(0).toBytes());
        // This OID was never issued into the credential, so the tap fails.
        assertFalse(reader.tap(new Oid("1.3.6.1.4.1.59999.1.10")));
        shadowOf(Looper.getMainLooper()).idle();
        // Each tap opens and closes a session; the failed tap also reports NOT_FOUND before its
        // close.
        assertEquals(Arrays.asList("opened", "closed", "opened", "NOT_FOUND", "closed"), events);
        callback.unregisterReceiver();
    }

    /** Scans as the app's controller starts it, with a reader in range; the app's listener hears the opening. */
    private List<String> openAtReader(boolean personalized) throws Exception {
        // Without personalization the credential holds no key, so the reader refuses.
        if (personalized) {
            personalize();
        }
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager)
                app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // An enabled adapter, the BLE feature and both scan permissions are set before
        // startScanning, so that scanning can begin.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        List<String> events = new ArrayList<>();
        ReaderConnectionCallback callback = new ReaderConnectionCallback(app);
        callback.registerReceiver(new ReaderConnectionListener() {
            @Override
            public void onReaderConnectionOpened(Reader reader, OpeningType type) {
                events.add("opened " + type);
            }

            @Override
            public void onReaderConnectionClosed(Reader reader, OpeningResult result) {
                events.add("closed " + result.getOpeningStatus());
            }

            @Override
            public void onReaderConnectionFailed(Reader reader, OpeningType type,
                                                 OpeningStatus status) {
                events.add("failed " + status);
            }
        });
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        controller.startScanning();
        // Robolectric records the service start but does not create the service, so the test
        // builds it from the next started service intent.
        ServiceController<BleScanService> service =
                Robolectric.buildService(BleScanService.class, shadowOf(app).getNextStartedService()).create();
        // The reader advertises the lock service UUID stored under key 9 in the controller's scan
        // configuration.
        SimulatedBleReader reader = new SimulatedBleReader(adapter, "00:11:22:33:44:55",
                controller.getScanConfiguration().lockServiceCodeUuids().get(9), DOOR_KEY);
        try {
            reader.advertise(-40);
            reader.serveOpening();
            // Polls for up to 10 seconds until two events arrive, idling the main looper each
            // round so listener callbacks run.
            long deadline = System.currentTimeMillis() + 10_000;
            while (events.size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Runs even when the wait timed out, so scanning, the service and the receiver never
            // outlive the test.
            controller.stopScanning();
            service.destroy();
            callback.unregisterReceiver();
        }
        // After stopScanning, waits up to 10 seconds for the reader to stop being scanned; the
        // final entry records the result.
        long deadline = System.currentTimeMillis() + 10_000;
        while (reader.isScanned() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        events.add(reader.isScanned() ? "still scanning" : "scan stopped");
        return events;
    }

    /** With the key the reader opens; stopping the scan then stops detection. */
    @Test
    public void bleReaderInRangeOpensOnTap() throws Exception {
        assertEquals(Arrays.asList("opened PROXIMITY", "closed SUCCESS", "scan stopped"), openAtReader(true));
    }

    @Test
    public void bleReaderRefusesWithoutTheKey() throws Exception {
        assertEquals(Arrays.asList("opened PROXIMITY", "closed REJECTED", "scan stopped"), openAtReader(false));
    }

    /** Every subscriber hears an event, also when each leaves in its own callback. */
    @Test
    public void subscribersThatLeaveInTheirCallbackLetTheOthersHearTheEvent() {
        // Each of the three subscribers unregisters itself inside doCallback, so the bus must
        // deliver to all of them despite the changing subscriber set.
        EventBus bus = EventBus.getInstance(RuntimeEnvironment.getApplication());
        List<Integer> heard = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int id = i;
            bus.register(new EventBus.Subscriber() {
                @Override
                public void doCallback(Object data) {
                    heard.add(id);
                    bus.unregister(this, ReaderOpeningTest.class);
                }
            }, ReaderOpeningTest.class);
        }
        bus.post("event", ReaderOpeningTest.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted because the order of delivery is not part of the check.
        Collections.sort(heard);
        assertEquals(Arrays.asList(0, 1, 2), heard);
    }

    /** A quit work thread runs its last runnable and drops what was still queued. */
    @Test
    public void quitDropsQueuedWork() throws Exception {
        // The cast is needed because createAndStart returns a wider type.
        LooperThread thread = (LooperThread) LooperThread.createAndStart();
        CountDownLatch busy = new CountDownLatch(1);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // This runnable blocks on busy, so the next post waits behind it in the queue.
        thread.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        thread.post(() -> ran.add("queued"));
        // quit is called while "queued" is still pending; once busy is released, only "last" may
        // run.
        thread.quit(() -> ran.add("last"));
        busy.countDown();
        long deadline = System.currentTimeMillis() + 10_000;
        // Waits for the thread to end before reading ran.
        while (thread.isAlive() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("last"), ran);
    }
}
