/*
 * Wraps a Seos session together with the secure element connection it runs over, and adds its own
 * active flag. After close, or once the inner session reports closed, execute, reSelect and
 * selectionResult throw ApiException with API_SESSION_CLOSED. Calls that pass the check are
 * forwarded to the wrapped session.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementSession implements SessionBase, Session {
    private static final Logger logger = LoggerFactory.getLogger(SecureElementSession.class);

    private final SecureElementConnection connection;
    private final Session session;
    private boolean sessionActive;

    public SecureElementSession(SecureElementConnection speConnection, Session session) {
        this.connection = speConnection;
        this.session = session;
        this.sessionActive = true;
    }

    /**
     * Shared guard for every forwarding call; it logs a warning before throwing so closed-session
     * use shows in the logs.
     */
    private void ensureSessionOpen() {
        if (!isSessionOpen()) {
            logger.warn(    "Verify session inactive: Secure element session is not open, throwing API exception");
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    @Override
    public void close() {
        // Only the first effective call closes anything: it clears the flag, then closes the inner
        // session before the connection. Later calls see the session closed and do nothing.
        if (isSessionOpen()) {
            sessionActive = false;
            session.close();
            connection.close();
        }
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> cmd) {
        ensureSessionOpen();
        return session.execute(cmd);
    }

    @Override
    public boolean isOpen() {
        return isSessionOpen();
    }

    @Override
    public boolean isSessionOpen() {
        // Both the local flag and the inner session must be open, so the wrapper also reports
        // closed when the wrapped session closes on its own.
        return sessionActive && session.isOpen();
    }

    @Override
    public void reSelect(SessionParameters parameters) {
        ensureSessionOpen();
        session.reSelect(parameters);
    }

    @Override
    public SelectionResult selectionResult() {
        ensureSessionOpen();
        return session.selectionResult();
    }
}
