package app.secure;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;

/**
 * Opens sessions with the credential.
 */
public interface SeosService {
    /**
     * Gives a session with the credential, set up from the given parameters.
     */
    Session openSession(SessionParameters sessionParameters);
}
