/*
 * Implements the mobile keys API on top of a secure element platform. Synchronous calls open a
 * platform session, read or run a command, close the session in a finally block and convert any
 * failure into a MobileKeysException. Startup, setup and update build a TaskSequence of tasks that
 * share one EndpointContext and pass it to the task executor as a blocking run. Startup and update
 * then ask the readback scheduler for an immediate readback. The pending request queue decides
 * whether setup counts as complete, and it is cleared whenever a new setup starts from scratch.
 * Errors in the callback flows go to the callback, and setup also reports them to the state
 * listener.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileKeysImpl implements MobileKeys, StateListenerProvider {

    private static final Logger LOG = LoggerFactory.getLogger(MobileKeysImpl.class);
    private final SecureElementPlatform platform;
    private final TaskExecutor taskExecutor;
    private final ApiConfiguration apiConfiguration;
    /**
     * Shared with the setup and startup tasks. A non-empty queue keeps setup from counting as
     * complete.
     */
    private final Queue<PendingRequest> pendingRequests;
    private final EndpointStore endpointStore;
    private final StateListener stateListener;
    private final TaskFactory taskFactory;
    private final ReadbackScheduler readbackScheduler;
    /**
     * Keeps the startup progress event to at most one per instance.
     */
    private boolean startupSent = false;

    public MobileKeysImpl(final SecureElementPlatform platform, final TaskExecutor taskExecutor,
                          final ApiConfiguration apiConfiguration, final Queue<PendingRequest> pendingRequests,
                          final StateListener stateListener, final EndpointStore endpointStore,
                          final TaskQueue taskQueue, final TaskFactory taskFactory) {
        this.platform = platform;
        this.taskExecutor = taskExecutor;
        this.apiConfiguration = apiConfiguration;
        this.pendingRequests = pendingRequests;
        this.endpointStore = endpointStore;
        this.stateListener = stateListener;
        this.taskFactory = taskFactory;
        // Built here from the same executor, platform, configuration and store, so readbacks use
        // the same secure element this object does.
        this.readbackScheduler = new ReadbackScheduler(taskExecutor, taskQueue, platform, apiConfiguration, endpointStore);
    }

    /**
     * Carries over the error code, cause and status, and logs the wrapped exception at debug
     * level.
     */
    private MobileKeysException toMobileKeysException(ApiException e) {
        LOG.debug(e.getClass().getName() + " was thrown with message: " + e.getMessage(), e);
        return new MobileKeysException(e.getErrorCode(), e.getCause(), e.getErrorStatus());
    }

    /**
     * Opens two platform sessions, one to read endpoint info and one to count keys. It reports the
     * server environment name and key count only for a personalized endpoint. Any failure is
     * logged and swallowed, so startup goes on even when this event cannot be sent.
     */
    private void sendStartupEvent(StateListener stateListener) {
        try {
            EndpointInfo endpointInfo = getEndpointInfo();
            if (endpointInfo.isPersonalized()) {
                Environment env = Environment.fromName(endpointInfo.getServer());
                int keyCount = listMobileKeys().size();
                if (!startupSent) {
                    stateListener.onProgress(env.name(), keyCount);
                    startupSent = true;
                }
            }
        } catch (Exception e) {
            LOG.warn("Failed to send startup event", e);
        }
    }

    /**
     * Refuses OTP work while a task is running and fails with SDK_BUSY instead of waiting.
     */
    private void ensureNotBusy() throws MobileKeysException {
        if (taskExecutor.isBusy()) {
            LOG.debug("Verify no task is running: SDK is currently busy");
            throw new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY);
        }
    }

    /**
     * Personalized alone is not enough. Setup counts as complete only when no requests are
     * still pending.
     */
    private boolean isSetupComplete(EndpointInfo endpointInfo) {
        return endpointInfo.isPersonalized() && pendingRequests.isEmpty();
    }

    /**
     * A true hasPriority runs the task asynchronously and false runs it blocking. Any exception is
     * rethrown unchecked as an ApiException.
     */
    private void dispatchTask(Task task, boolean hasPriority) {
        try {
            if (hasPriority) {
                taskExecutor.executeAsync(task);
            } else {
                taskExecutor.executeBlocking(task);
            }
        } catch (Exception e) {
            throw toApiException(e);
        }
    }

    /**
     * Sends the enable or disable command for the key's ADF OID over an admin session. The finally
     * block closes the session even when the command or its result check throws.
     */
    private void toggleKey(MobileKey key, boolean enable) throws MobileKeysException {
        Session session = null;
        try {
            LOG.debug("toggleKey open Seos session");
            session = openSeosAccessApiSession(MobileKeys.ADMIN_SESSION_PARAMS);
            CommandResultChecker.checkResult(session.execute(Commands.enableDisableAdf(key.getIdentifier().oid(), enable)), "ToggleKey");
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * An existing ApiException is passed through unchanged, and anything else is wrapped as
     * UNKNOWN_ERROR.
     */
    private ApiException toApiException(Exception e) {
        ApiException apiException;
        if (e instanceof ApiException) {
            apiException = (ApiException) e;
        } else {
            apiException = new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
        return apiException;
    }

    /**
     * Does nothing when no state listener was supplied.
     */
    private void notifyListenerError(ApiException e) {
        if (stateListener != null) {
            stateListener.onResult(new PersonalizationFailedEvent(e));
        }
    }

    /**
     * Only an emulated secure element has its device session dropped. Pending requests are always
     * cleared.
     */
    private void resetKeys() {
        if (platform.getSecureElementType() == SecureElementType.EMULATED) {
            platform.uninstall(null);
        }
        pendingRequests.clear();
    }

    /**
     * Applies only to a personalized endpoint. If its server's environment differs from the one in
     * the new code, the code is rejected as unknown. An endpoint that is not personalized accepts
     * any environment.
     */
    private void verifyServerEnvironment(Environment env, EndpointInfo endpointInfo) {
        if (endpointInfo.isPersonalized() && !Environment.fromName(endpointInfo.getServer()).equals(env)) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    private static boolean isNullOrEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Every task sequence in this class goes through here, so all of them run blocking.
     */
    private void submitTask(Task task) {
        dispatchTask(task, false);
    }

    /**
     * Sends both personalization state changes, in this order, before a new setup starts.
     */
    private void resetPersonalizationState() {
        if (stateListener != null) {
            stateListener.onStateChanged(OpeningEvent.OpeningEventType.PERSONALIZATION);
            stateListener.onStateChanged(OpeningEvent.OpeningEventType.PERSONALIZATION_FAILED);
        }
    }

    /**
     * A MobileKeysException is returned as is and an ApiException is converted with its code. Any
     * other exception becomes INTERNAL_ERROR.
     */
    private MobileKeysException wrapException(Exception e) {
        MobileKeysException ex = null;
        if (e instanceof MobileKeysException) {
            ex = (MobileKeysException) e;
        } else if (e instanceof ApiException) {
            ex = toMobileKeysException((ApiException) e);
        } else {
            LOG.debug(e.getClass().getName() + " was thrown with message: " + e.getMessage(), e);
            ex = new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e);
        }
        return ex;
    }

    @Override
    public void activateKey(MobileKey mobileKey) throws MobileKeysException {
        this.toggleKey(mobileKey, true);
    }

    @Override
    public void addListener(MobileKeysListener mobileKeysListener) {
        // Listener registration is not supported, and removeListener behaves the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public void applicationStartup(final MobileKeysCallback callback, final ApplicationProperty... applicationProperties) {
        try {
            sendStartupEvent(stateListener);
            EndpointInfo endpointInfo = getEndpointInfo();
            // An endpoint that is not personalized has nothing to sync, so the callback completes
            // at once and no tasks run.
            if (!endpointInfo.isPersonalized()) {
                callback.handleMobileKeysTransactionCompleted();
            } else {
                // Status runs first, then the startup task, then the property update, all in one
                // sequence sharing the same endpoint context.
                List<Task> tasks = new ArrayList<>();
                EndpointContext endpointContext = new EndpointContext(endpointInfo, endpointStore, apiConfiguration, platform);
                tasks.add(new StatusTask(callback, stateListener, endpointStore));
                tasks.add(taskFactory.createStartupTask(callback, new ServerClient(),
                        endpointContext, endpointStore, pendingRequests,
                        Arrays.asList(applicationProperties)));
                tasks.add(new PropertiesUpdater(new ServerClient(), callback, endpointContext, applicationProperties));
                submitTask(new TaskSequence(tasks));
                // Requested only after submitTask returns, and submitTask runs the sequence
                // blocking.
                readbackScheduler.scheduleReadbackNow();
            }

        } catch (ApiException e) {
            // Only API and MobileKeys exceptions reach the callback; any other runtime exception
            // leaves this method.
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(e));
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }


    @Override
    public StateListener getStateListener() {
        return stateListener;
    }

    @Override
    public void deactivateKey(MobileKey mobileKey) throws MobileKeysException {
        this.toggleKey(mobileKey, false);
    }

    @Override
    public void endpointSetup(final MobileKeysCallback callback, final String invitationCode, final ApplicationProperty... applicationProperties) {
        try {
            resetPersonalizationState();
            // A badly formatted code fails before endpoint info is read or any state is changed.
            if (!InvitationCode.validateCodeFormat(invitationCode)) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }
            EndpointInfo endpointInfo = getEndpointInfo();
            // Keys and pending requests are kept only if setup is already complete or the same code
            // is presented again. Otherwise they are wiped before the new setup starts.
            if (!(isSetupComplete(endpointInfo) || invitationCode.equals(endpointStore.getLastInvitationCode()))) {
                resetKeys();
            }
            // Stored before the environment is decoded, so a code that fails the next step still
            // becomes the last code.
            endpointStore.setLastInvitationCode(invitationCode);
            Environment env;
            try {
                env = Environment.fromCode(InvitationCode.environmentFromCode(invitationCode));
            } catch (IllegalArgumentException e) {
                // Turns a code whose environment cannot be mapped into the same error as a badly
                // formatted code.
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }
            // Checked against the endpoint info read before any reset on this call.
            verifyServerEnvironment(env, endpointInfo);
            LOG.debug("Processing Endpoint Setup");
            List<Task> tasks = new ArrayList<>();
            tasks.add(new StatusTask(callback, stateListener, endpointStore));
            tasks.add(new EndpointSetupTask(pendingRequests, new ServerClient(), invitationCode, callback,
                    new EndpointContext(endpointInfo, endpointStore, apiConfiguration, platform), stateListener, endpointStore, applicationProperties));
            submitTask(new TaskSequence(tasks));
        } catch (ApiException e) {
            MobileKeysException apiException = toMobileKeysException(e);
            notifyListenerError(e);
            callback.handleMobileKeysTransactionFailed(apiException);
        } catch (Exception e) {
            ApiException apiException = toApiException(e);
            notifyListenerError(apiException);
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(apiException));

        }
    }

    @Override
    public void endpointUpdate(final MobileKeysCallback callback) {
        try {
            LOG.debug("Processing Endpoint Update");
            EndpointInfo endpointInfo = getEndpointInfo();
            if (!endpointInfo.isPersonalized()) {
                throw new ApiException(InternalErrorCode.ENDPOINT_NOT_SETUP);
            } else if (isNullOrEmpty(endpointInfo.getEndpointId()) || isNullOrEmpty(endpointInfo.getDirectDownloadURL())) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR);
            }
            List<Task> tasks = new ArrayList<>();
            tasks.add(new SeosCommandExecutor(new ServerClient(), endpointInfo, platform, callback, endpointStore, stateListener));
            submitTask(new TaskSequence(tasks));
            readbackScheduler.scheduleReadbackNow();
        } catch (ApiException e) {
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(e));
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }


    @Override
    public String generateOtp(MobileKey mobileKey) throws MobileKeysException {
        try {
            ensureNotBusy();
            // The busy check comes first, so OTP generation never competes with a running task for
            // the secure element.
            return new OtpGenerator(platform, mobileKey).getOtpValue();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        Session session = null;
        try {
            try {
                // If the admin session cannot be opened, the endpoint info is read from an empty
                // Seos applet instead. A failure to open that session too is converted by
                // wrapException.
                session = platform.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException ignored) {
                // Fall back to selecting an empty Seos applet with the Genesis privacy keyset
                SessionParameters sessionParams = new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build();
                session = platform.openSession(sessionParams);
            }
            // Reads through the same store that supplies the SDK version, and the session is
            // closed in the finally block whatever the result.
            return new EndpointInfoReader(session, endpointStore.getSdkVersion(), endpointStore)
                    .readEndpointInfo();
        } catch (Exception e) {
            throw wrapException(e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public long getOtpCounter(MobileKey mobileKey) throws MobileKeysException {
        try {
            ensureNotBusy();
            return new OtpGenerator(platform, mobileKey).getOtpCounter();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public boolean isEndpointSetupComplete() throws MobileKeysException {
        LOG.debug("Checking if Endpoint Setup is complete");
        EndpointInfo endpointInfo = getEndpointInfo();
        // Opens a session through getEndpointInfo, so its exceptions pass through unchanged.
        return isSetupComplete(endpointInfo);
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        Session session = null;
        try {
            session = platform.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            // The session is closed after listing even when the lister throws.
            return new AdfKeyLister(session).listAllKeys();
        } catch (Exception e) {
            throw wrapException(e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        try {
            ReaderSessionConfig config = platform.getReaderSessionConfig();
            return platform.openReaderSession(config, true);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public Session openSeosAccessApiSession(SessionParameters sessionParams) throws MobileKeysException {
        try {
            return platform.openSession(sessionParams);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void removeListener(MobileKeysListener mobileKeysListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void scheduleReadback() {
        // Requests an extra readback, whereas startup and update request an immediate one.
        readbackScheduler.scheduleExtraReadback();
    }

}
