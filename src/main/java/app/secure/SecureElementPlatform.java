/*
 * Secure element access: opening Seos and reader sessions, uninstalling, running APDU batches with
 * or without retry, and reporting the element type, issuer id, diversification data and Seos
 * applet AID.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;

public interface SecureElementPlatform extends SeosService {

    Session openSession(SessionParameters sessionParameters);

    SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters enablerParameters);

    String getSsdDiversificationData();

    ReaderSession openReaderSession(byte[] requestedAppletAid, boolean allowReselect);

    SecureElementType getSecureElementType();

    String getIssuerId();

    byte[] getSeosAppletAid();

    ApduSequenceResult executeScript(ApduBatch apduBatch);

    public ApduSequenceResult executeScriptWithRetry(ApduBatch apduBatch);

    /**
     * The default config wraps the Seos applet AID.
     */
    default ReaderSessionConfig getReaderSessionConfig() {
        return new ReaderSessionConfig(getSeosAppletAid());
    }

    /**
     * Unpacks the config into the AID-based overload, so implementations need only supply that
     * overload.
     */
    default ReaderSession openReaderSession(ReaderSessionConfig config, boolean allowReselect) {
        return openReaderSession(config.getAppletAid(), allowReselect);
    }
}
