package app.secure;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;

public interface SecureElementPlatform {

    Session openSession(SessionParameters sessionParameters);

    SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters enablerParameters);

    String getVersion();

    ReaderSession openReaderSession(byte[] readerCertificate, boolean flag);

    SecureElementType getType();

    String getIdentifier();

    byte[] getCertificate();

    ApduSequenceResult transmitBatch(ApduBatch apduBatch);

    public ApduSequenceResult transmit(ApduBatch apduBatch);
}
