package app.secure;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Secure element access through the Seos applet.
 * </p>
 */
public class SeosSecureElementAccess implements SecureElementPlatform {
	private static final Logger LOG = LoggerFactory.getLogger(SeosSecureElementAccess.class);
	private static final int DEFAULT_RETRY_TIMEOUT_MS = 2000;
	private static final int DEFAULT_RETRY_INTERVAL_MS = 20;
	private final SecureElementConnection connection;
	private SeosConnection seosConnection;

	private int retryIntervalMs = DEFAULT_RETRY_INTERVAL_MS;
	private int retryTimeoutMs = DEFAULT_RETRY_TIMEOUT_MS;


	public SeosSecureElementAccess(SecureElementConnection connection) {
		this.connection = connection;
		this.seosConnection = new SeosConnection(connection);
	}


	/**
	 * Set the retry parameters to be used when re-sending an APDU sequence.
	 * </p>
	 *
	 * @param retryIntervalMs time between retries, in milliseconds
	 * @param retryTimeoutMs  sum of all retry times, in milliseconds
	 */
	public void setRetryParams(int retryIntervalMs, int retryTimeoutMs) {
		this.retryIntervalMs = retryIntervalMs;
		this.retryTimeoutMs = retryTimeoutMs;
	}


	/**
	 * Opens a secure element connection, waiting and retrying while it is already open.
	 * </p>
	 *
	 * @param secureElementConnection the connect to attempt to open
	 * @param retryTimeoutMs          sum of all retries, in milliseconds
	 * @param retryIntervalMs         time between attempts in milliseconds
	 */
	public void openConnectionWithRetry(SecureElementConnection secureElementConnection, int retryTimeoutMs, int retryIntervalMs) {
		while (true) {
			synchronized (secureElementConnection) {
				if (!secureElementConnection.isConnectionOpen()) {
					secureElementConnection.open();
					return;
				}
			}
			try {
				LOG.debug("openConnection failed, sleeping...");
				Thread.sleep(retryIntervalMs);
			} catch (InterruptedException e) {
				LOG.warn("Unable to sleep", e);
				Thread.currentThread().interrupt();
				break;
			}
			retryTimeoutMs -= retryIntervalMs;
			if (retryTimeoutMs <= 0) {
				break;
			}
		}
		throw new ApiException(InternalErrorCode.SDK_BUSY, "Failed to open secure element connection");
	}

	/**
	 * Attempts to open a SESession
	 *
	 * @param sp the params used to authenticate with
	 * @return a session instance
	 */
	@Override
	public Session openSession(SessionParameters sp) {
		openConnectionWithRetry(connection, retryTimeoutMs, retryIntervalMs);
		try {
			connection.select(SeosConstants.getSeosAppletAid(), false);
			return new SecureElementSession(connection, seosConnection.establishSession(sp));
		} catch (IOException e) {
			connection.close();
			throw new SeosSessionException("Failed to open seos session", e);
		} catch (RuntimeException e) {
			// A refused session leaves the connection free for the caller's next try.
			connection.close();
			throw e;
		}
	}

	/**
	 * Attempts to open a Reader Session
	 *
	 * @param requestedAppletAid the aid of the applet to reader
	 * @param allowReselect      passed on to the reader session
	 * @return a ReaderSession instance
	 */
	@Override
	public ReaderSession openReaderSession(byte[] requestedAppletAid, boolean allowReselect) {
		openConnectionWithRetry(connection, retryTimeoutMs, retryIntervalMs);
		try {
			return new SecureElementReaderSession(connection, requestedAppletAid, allowReselect);
		} catch (IOException e) {
			connection.close();
			throw new SeosSessionException("Failed to open reader session", e);
		}
	}

	/**
	 * The diversification data of the Secure Element Connection
	 *
	 * @return the diversification data
	 */
	@Override
	public String getSsdDiversificationData() {
		return connection.getSsdDiversificationData();
	}

	/**
	 * The issuer ID of the Secure Element Connection
	 *
	 * @return the issuer ID
	 */
	@Override
	public String getIssuerId() {
		return connection.getIssuerId();
	}

	/**
	 * Uninstalls the data on connection
	 *
	 * @param params the parameters of connection to uninstall
	 * @return the uninstall result
	 */
	@Override
	public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters params) {
		SecureElementConnection.UninstallResult uninstallResult;
		try {
			uninstallResult = connection.uninstall(params);
		} catch (Exception e) {
			LOG.error("Uninstall failed", e);
			uninstallResult = SecureElementConnection.UninstallResult.FAILED;
		}
		return uninstallResult;
	}

	/**
	 * Returns the Seos applet AID
	 *
	 * @return the seos applet aid
	 */
	@Override
	public byte[] getSeosAppletAid() {
		return SeosConstants.getSeosAppletAid();
	}

	/**
	 * The secure element type of the Secure Element Connection
	 *
	 * @return the secure element
	 */
	@Override
	public SecureElementType getSecureElementType() {
		return connection.getSecureElementType();
	}

	/**
	 * Executes a script containing the APDU commands in order
	 *
	 * @param apduBatch the apdu commands to execute
	 * @return the operation result with the APDU responses
	 */
	@Override
	public ApduSequenceResult executeScript(ApduBatch apduBatch) {
		openConnectionWithRetry(connection, retryTimeoutMs, retryIntervalMs);
		try {
			connection.select(getSeosAppletAid(), false);
			SeosOfflineScriptExecutor executor = new SeosOfflineScriptExecutor(connection);
			List<ApduResult> responses = executor.execute(apduBatch.getCommands());
			return new ApduSequenceResult(responses);
		} catch (IOException e) {
			throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, "Failed to execute server script");
		} finally {
			connection.close();
		}

	}


	/**
	 * @param apduBatch sends apdu to Secure Element
	 * @return the result, merged with the retried result when a retry was needed
	 */
	@Override
	public ApduSequenceResult executeScriptWithRetry(ApduBatch apduBatch) {
		// Each try opens and closes the connection through its own reader session.
		ApduSequenceResult apduSequenceResult = executeScriptOnce(apduBatch);
		if (apduSequenceResult.isConnectionError()
				|| isUnknownStatus(apduSequenceResult)) {
			return retryScript(apduBatch, apduSequenceResult);
		}
		return apduSequenceResult;
	}

	private boolean isUnknownStatus(ApduSequenceResult apduSequenceResult) {
		StatusWord errorStatusWord = apduSequenceResult.getFailureWord();
		return ((StatusWord.UNKNOWN == errorStatusWord) && (null == apduSequenceResult.getAcknowledgeCode()));
	}


	private ApduSequenceResult executeScriptOnce(ApduBatch apduBatch) {
		ReaderSession readerSession = null;
		try {
			readerSession = openReaderSession(getSeosAppletAid(), false);
			return ApduSequenceProcessor.processSequence(readerSession, apduBatch);
		} catch (SeosSessionException e) {
			return new ApduSequenceResult(Collections.<ApduResult>emptyList(), null, e.getErrorStatus(), ApduSequenceResult.ErrorType.CONNECTION_ERROR);
		} catch (SecureElementException e) {
			return new ApduSequenceResult(Collections.<ApduResult>emptyList(), null, e.getErrorStatus(), ApduSequenceResult.ErrorType.SECURE_ELEMENT_ERROR);
		} finally {
			if (readerSession != null) {
				readerSession.close();
			}
		}
	}

	private ApduSequenceResult retryScript(ApduBatch apduBatch, ApduSequenceResult origResult) {
		long time = 0;
		ApduSequenceResult resultFromSending = null;

		do {
			try {
				LOG.debug("Retry apdu sequence, sleeping...");
				Thread.sleep(retryIntervalMs);
				LOG.debug("Re-sending apdus");
				resultFromSending = executeScriptOnce(apduBatch);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return origResult;
			}
			time += retryIntervalMs;
		} while (time <= retryTimeoutMs && (resultFromSending == null || resultFromSending.hasFailure()
				&& resultFromSending.isConnectionError()));

		LOG.debug("Re-sending finished, result OK? " + !resultFromSending.hasFailure());
		return ApduSequenceResult.merge(origResult, resultFromSending);
	}


}
