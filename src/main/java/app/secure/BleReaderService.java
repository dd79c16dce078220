/*
 * Runs the BLE reader scan-and-open cycle on a single work thread. init posts setup that builds
 * the scanner and scan session and schedules the first scan. Scan events go to the scanner, and an
 * OPEN action starts connectToDevice, which stops scanning and connects a BleSession. onOpening
 * reports the result and schedules a rescan after SCAN_RESTART_DELAY_MS. The session, scanner and
 * scanSession fields are shared across callbacks and are nulled by onReset's teardown.
 */
package app.secure;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleReaderService extends BaseBleScanner implements
		Availability, OpeningListener, ListenerSlot.SlotListener, SessionHost {

	public final static long SCAN_RESTART_DELAY_MS = 1500;
	private static final Logger LOG = LoggerFactory.getLogger(BleReaderService.class);

	private final ScannerFactory scannerFactory;
	private ReaderConnectionListener connectionListener;
	private SessionController scanSession;
	private ConnectionSession session;
	private ReaderScanner scanner;
	private ScanConfiguration scanConfiguration;
	private ReaderContext readerContext;
	private WorkThread workThread;
	private Context context;
	private ScanEventReporter resultReporter;
	private long lastScanStartMillis;

	public BleReaderService(final ScannerFactory scannerFactory) {
		this.scannerFactory = scannerFactory;
	}

	/**
	 * Scanning restarts through the scan session's timeout, not directly. lastScanStartMillis
	 * records when the timeout is set, not when it fires, and onOpening later passes it to the
	 * reporter.
	 */
	private void startScanDelayed(final long delay) {

		LOG.debug("startBleScan: delay: {} ms", delay);

		workThread.post(new Runnable() {

			@Override
			public void run() {
				if (scanSession != null) {
					lastScanStartMillis = System.currentTimeMillis();
					scanSession.setTimeout(delay);
				}
			}
		});
	}

	/**
	 * Returns true only when the session was built, connected and reported with no
	 * RuntimeException. A BUSY refusal returns false and does not reschedule scanning.
	 */
	private boolean connectToDevice(final OpeningTriggerAction action) {

		boolean connected = false;
		LOG.debug("connectToDevice, ScanAction." + action.action() + " OpeningType." + action.openingType());

		final Reader reader = action.reader();

		if (isSessionOpen()) {
			LOG.warn("There is already a session open, state");
			connectionListener.onReaderConnectionFailed(reader, action.openingType(), OpeningStatus.BUSY);
		} else {
			try {
				// stop scanning on onScanResult phase
				scanSession.stopSession();
				session = new BleSession(this, new GattConnection(context, reader),
						new SeosReaderSessionManager(readerContext.getMobileKeys()), reader, new ReaderMessage(action),
						workThread, scanConfiguration);
				session.connect();
				connectionListener.onReaderConnectionOpened(reader, action.openingType());
				resultReporter.reportClosed(getStateListenerProvider());
				connected = true;
			} catch (RuntimeException e) {
				LOG.debug("Failed to initialize BLE session", e);
				connectionListener.onReaderConnectionFailed(reader, action.openingType(),
						OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
				startScanDelayed(SCAN_RESTART_DELAY_MS);
			}
		}

		return connected;
	}


	/**
	 * Returns null when the MobileKeys instance does not implement StateListenerProvider, and the
	 * reporter is then handed null.
	 */
	private StateListenerProvider getStateListenerProvider() {
		MobileKeys mobileKeys = readerContext.getMobileKeys();

		return (mobileKeys instanceof StateListenerProvider) ? (StateListenerProvider) mobileKeys : null;
	}

	@Override
	public void onScanStopped() {
		// The scanning-stopped event is posted before the scanner itself is stopped; onScanStarted
		// keeps the same order.
		EventBus.getInstance(context).post(ScanStateEvent.scanningStopped(), ScanStateEvent.class);
		scanner.stopScanning();
	}

	@Override
	public void onReset() {

		if (scanSession != null) {
			// Timers are cancelled at once on the calling thread. Without this, a timer could
			// still fire while the quit runnable waits its turn.
			scanSession.cancelTimers();
		}

		// Teardown runs on the work thread once queued work is dropped, and nulls each component so
		// later callbacks see it as released.
		workThread.quit(new Runnable() {
			@Override
			public void run() {

				scanConfiguration.clearListener();
				LOG.info("Service destroyed");

				if (scanSession != null) {
					scanSession.resetTimers();
					scanSession = null;
				}

				if (session != null) {
					session.resetState();
					session = null;
				}

				if (scanner != null) {
					scanner.destroy();
					scanner = null;
				}

				readerContext = null;
			}
		});
	}

	public boolean isScanning() {
		return scanSession.isSessionActive();
	}

	@Override
	public void onScanEvent(final BleScanEvent scanEvent) {
		if (scanner != null) {
			OpeningTriggerAction action = scanner.onScanResult(scanEvent);
			// The action is computed before the session check, so the scanner still sees every
			// event while a session is open.
			if (isSessionOpen()) {
				// Scan results arriving while a reader session is open are ignored.
				LOG.debug("There is already a session open ignoring scan result");
			} else {
				if (action.action() == OpeningTriggerAction.OpeningAction.OPEN) {
					connectToDevice(action);
				}
			}
		}
	}

	@Override
	public boolean isSessionOpen() {
		// Same as session != null && session.isOpen(), so a closed session object counts as no
		// session.
		return !(session == null || !session.isOpen());
	}

	@Override
	public void onScanStarted() {
		EventBus.getInstance(context).post(ScanStateEvent.scanningStarted(), ScanStateEvent.class);
		scanner.start();
	}

	@Override
	public void onOpening(OpeningResult result, ReaderMessage raw) {
		LOG.info("sessionClosed: {}, report: {},", result, raw);
		readerContext.getReaderConnectionListener().onReaderConnectionClosed(raw.getTrigger().reader(), result);
		scanner.onSessionFinished(result.getOpeningStatus(), raw.getTrigger());
		resultReporter.reportOpening(getStateListenerProvider(), result.getOpeningStatus(), raw,
				lastScanStartMillis);
		startScanDelayed(SCAN_RESTART_DELAY_MS);
	}

	@Override
	public final void init(final Context androidContext, final ReaderContext readerContext) {
		// Only the application context is kept, so the service does not hold the caller's context.
		context = androidContext.getApplicationContext();
		this.readerContext = readerContext;
		workThread = readerContext.getWorkThread();

		// Only context, readerContext and workThread are set before this runs. scanner,
		// scanSession, connectionListener and resultReporter stay null until the posted setup has
		// run.
		workThread.post(new Runnable() {
			@Override
			public void run() {
				LOG.info("Setup BLE scanning");

				connectionListener = readerContext.getReaderConnectionListener();
				scanConfiguration = readerContext.getScanConfiguration();
				scanConfiguration.setListener(BleReaderService.this);

				scanner = createScanner(scanConfiguration, workThread);
				scanner.initScanner(BleReaderService.this);
				scanSession = scannerFactory.createScanner(androidContext, workThread, BleReaderService.this,
						BleReaderService.this, scanConfiguration);

				// The session is cleared before the first scan is scheduled with zero delay.
				scanSession.clearSession();

				resultReporter = new ScanEventReporter();

				startScanDelayed(0L);
			}
		});
	}

	/**
	 * Public and non-final, so a subclass can supply its own ReaderScanner.
	 */
	public ReaderScanner createScanner(ScanConfiguration scanConfiguration, WorkThread workThread) {
		return new ReaderScanner(scanConfiguration, workThread, EventBus.getInstance(context));
	}

	@Override
	public void onChanged() {
		// Changes that arrive during an open session are ignored here; scanning then resumes
		// through onOpening's delayed restart.
		if (!isSessionOpen()) {
			LOG.debug("onConfigurationChanged()");
			scanSession.startSession();
		}
	}

	@Override
	public ReaderConnectionListener getReaderConnectionListener() {
		return readerContext.getReaderConnectionListener();
	}

	@Override
	public final List<Reader> listReaders() {
		return scanner.getReaders();
	}

	@Override
	public final void open(final Reader reader, final OpeningType openingType) {
		// The check runs on the calling thread. connectToDevice repeats it on the work thread, so
		// a session opened in between is still refused with BUSY.
		if (isSessionOpen()) {
			LOG.debug("There is already a session open: {}, ignoring open request on reader {}", session, reader);
			connectionListener.onReaderConnectionFailed(reader, openingType, OpeningStatus.BUSY);
		} else {
			workThread.post(new Runnable() {
				@Override
				public void run() {
					connectToDevice(OpeningTriggerAction.openReader(reader, openingType));
				}
			});
		}
	}
}
