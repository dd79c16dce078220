/*
 * Runs invitation-based endpoint setup against a server. It posts the invitation, then loops: it
 * executes each command the server returns (an AKE batch of APDUs against a reader session, or a
 * poll wait) and PUTs an acknowledgement back, until a successful response arrives with no body.
 * Each command request is held in the shared pending queue while in flight, so a later run replays
 * a request that never returned instead of starting a new invitation. On success it reads endpoint
 * info through an admin session and records the sync time. Both success and failure are returned
 * as callback outcomes.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointSetupTask implements Task
{
    private static final Logger logger = LoggerFactory.getLogger( EndpointSetupTask.class );

    private final HttpClient httpClient;
    private final EndpointContext endpointContext;
    private final EndpointStore endpointStore;
    /**
     * Shared with the creator across runs. If it is non-empty when execute starts, an earlier
     * command request was sent but never returned, and fetchNextRequest replays it.
     */
    private final Queue<PendingRequest> pendingRequests;
    private final String invitationCode;
    private final MobileKeysCallback callback;

    /**
     * Opened lazily by the first AKE command and reused by later ones while they set keepSession.
     * It is closed when a command does not keep it, and on every exit from execute.
     */
    private ReaderSession readerSession;
    private final EventReporter eventReporter;
    private final ApplicationProperty[] applicationProperties;

    public EndpointSetupTask( Queue<PendingRequest> pendingRequests, HttpClient httpClient,
                              String invitationCode, MobileKeysCallback callback,
                              EndpointContext endpointContext, StateListener stateListener, EndpointStore endpointStore, ApplicationProperty... applicationProperties )
    {
        this.pendingRequests = pendingRequests;
        this.httpClient = httpClient;
        this.callback = callback;
        this.invitationCode = invitationCode;
        this.endpointContext = endpointContext;
        this.endpointStore = endpointStore;
        this.applicationProperties = applicationProperties;
        this.eventReporter = new EventReporter( stateListener );
    }

    /**
     * Returns null instead of throwing when opening or reading fails; the exception is logged. The
     * caller then skips the environment report and the sync-time update but still completes setup.
     * The admin session is closed in finally whether or not the read succeeded.
     */
    private EndpointInfo readEndpointInfo( SecureElementPlatform secureElementPlatform )
    {
        EndpointInfo endpointInfo = null;
        Session adminSession = null;
        try
        {
            adminSession = secureElementPlatform.openSession( MobileKeys.ADMIN_SESSION_PARAMS );
            endpointInfo = new EndpointInfoReader( adminSession, endpointStore.getSdkVersion(), endpointStore ).readEndpointInfo();
        }
        catch (Exception e)
        {
            logger.warn("Failed to read endpoint info", e);
        }
        finally
        {
            if ( adminSession != null )
            {
                adminSession.close();
            }
        }
        return endpointInfo;
    }

    private void closeSession()
    {
        if ( readerSession != null && readerSession.isSessionOpen() )
        {
            readerSession.close();
        }
    }

    private String getBaseUrl()
    {
        // The paths built below are appended directly to this URL, so any separating slash must
        // come from the returned URL.
        return Environment.fromCode( InvitationCode.environmentFromCode( invitationCode ) ).getUrl();
    }

    private String buildSetupUrl( String invitationCode )
    {
        return getBaseUrl() + "v1/invitation/" + invitationCode + "/setup";
    }

    /**
     * Without a command id this gives ".../setup/command". The access token is sent as the
     * accessToken query parameter.
     */
    private String buildCommandUrl( String invitationCode, String commandId )
    {
        StringBuilder commandUrlBuilder = new StringBuilder( getBaseUrl() );
        commandUrlBuilder.append( "v1/invitation/" ).append( invitationCode ).append( "/setup/command" );

        if ( commandId != null )
        {
            // With command id "abc" this gives ".../setup/command/abc?accessToken=...". The token
            // comes from the credentials, which postInvitationRequest creates if absent.
            commandUrlBuilder.append( '/' ).append( commandId );
        }
        commandUrlBuilder.append( "?accessToken=" ).append( endpointContext.getCredentials().getAccessToken() );

        return commandUrlBuilder.toString();
    }

    /**
     * Carries an internal error code out of the invitation and command steps. execute wraps that
     * code in an ApiException for the callback.
     */
    private static class InvitationException extends Exception
    {
        private final InternalErrorCode errorCode;

        public InvitationException( String message, InternalErrorCode errorCode )
        {
            super( message);
            this.errorCode = errorCode;
        }

        public InternalErrorCode getErrorCode()
        {
            return errorCode;
        }
    }

    /**
     * Executes the command in the given response and PUTs its acknowledgement. The server's reply
     * to that PUT is returned as the next command response for execute's loop. If execution throws
     * ApiException, a FAILED acknowledgement is still sent before the error is rethrown, which
     * stops the loop.
     */
    private HttpResponse processSetupCommand( HttpResponse httpResponse ) throws InvitationException
    {
        // executeCommand casts by command type, so the parsed object must be the subtype matching
        // getCommandType(): AkeCommand for AKE and PollForMoreData for POLL.
        SetupCommand command = new SetupCommandParser().parse( httpResponse.getBody() );
        SetupAcknowledge ack;

        try
        {
            ack = executeCommand( command );

            String commandUrl = buildCommandUrl( invitationCode, command.getCommandId() );
            HttpResponse response = sendRequest( commandUrl,
                                                              new Gson().toJson( ack ),
                                                              HttpClient.HttpMethod.PUT);
            eventReporter.reportCommandSent( command, response.getStatusCode() );
            return response;
        }
        catch ( ApiException e )
        {
            String commandUrl = buildCommandUrl( invitationCode, command.getCommandId() );
            ack = new SetupAcknowledge().withCommandStatus( CommandStatus.FAILED );
            HttpResponse response = sendRequest( commandUrl, new Gson().toJson( ack ), HttpClient.HttpMethod.PUT);
            // The response to the FAILED acknowledgement is used only for reporting. The thrown
            // exception ends the setup run.
            eventReporter.reportCommandFailed( command, e.getErrorCode(), response.getStatusCode() );
            throw new InvitationException( e.getMessage(), e.getErrorCode() );
        }
    }

    private SetupAcknowledge executeCommand( SetupCommand command )
    {
        SetupAcknowledge ack;
        switch ( command.getCommandType() )
        {
            case AKE:
                ack = executeAkeCommands( (AkeCommand) command );
                break;
            case POLL:
                sleepForPollInterval( command );
                ack = new SetupAcknowledge().withCommandStatus( CommandStatus.OK );
                break;
            default:
                // Any other type becomes an ApiException, so processSetupCommand reports it as a
                // failed command.
                throw new ApiException( InternalErrorCode.INTERNAL_ERROR, "Unhandled command type: " + command.getCommandType() );
        }
        return ack;
    }

    /**
     * An interrupt ends the wait early and stays set for the task's thread; the poll is still
     * acknowledged as OK.
     */
    private void sleepForPollInterval( SetupCommand command )
    {
        try
        {
            Thread.sleep( ( (PollForMoreData) command ).getPollIntervalMillis() );
        }
        catch ( InterruptedException ignored )
        {
            Thread.currentThread().interrupt();
        }
    }

    private SetupAcknowledge executeAkeCommands( AkeCommand command )
    {
        // Reopens the session if a previous command closed it or it was never opened.
        if ( readerSession == null || !readerSession.isSessionOpen() )
        {
            readerSession = endpointContext.getApiClient().openReaderSession( SeosConstants.getSeosAppletAid(), false );
        }

        List<String> responseApdus = new ArrayList<>();
        // Response APDUs are collected in the same order as the commands. The first invalid status
        // aborts the batch, so no partial responses are acknowledged, and execute's finally closes
        // the still-open session.
        for (String apduHex : command.getCommands())
        {
            ApduResult apduResult = readerSession.process( ApduCommand.parseHexString( apduHex ) );

            if ( !apduResult.isValidStatus() )
            {
                throw new ApiException( InternalErrorCode.SECURE_ELEMENT_ERROR );
            }
            responseApdus.add( apduResult.toHexString() );
        }

        if ( !command.isKeepSession() )
        {
            closeSession();
        }
        SetupAcknowledge ack = new SetupAcknowledge();
        ack.setCommandStatus( CommandStatus.OK );
        ack.setResponseApdus( responseApdus );

        return ack;
    }

    /**
     * Every request that goes through here is queued first. If httpClient.request throws, the
     * request stays in the queue for the next run.
     */
    private HttpResponse sendRequest( String url, String content, HttpClient.HttpMethod method)
    {
        // The request stays queued until it returns, so a failed one is replayed on the next run
        pendingRequests.add( new PendingRequest( url, content, method) );

        HttpResponse response = httpClient.request( url, content, method);

        // Empties the entire queue, not just the entry added above, once any response arrives.
        pendingRequests.clear();

        return response;
    }

    /**
     * A request left in the queue means an earlier command request never returned. That request is
     * replayed instead of starting a new invitation.
     */
    private HttpResponse fetchNextRequest() throws InvitationException
    {
        return pendingRequests.isEmpty() ?
               postInvitationRequest() : pollQueuedCommand();
    }

    /**
     * Assumes the queue is non-empty; fetchNextRequest calls this only in that case.
     */
    private HttpResponse pollQueuedCommand()
    {
        // poll removes the request, and sendRequest queues it again until the replayed request
        // returns.
        PendingRequest request = pendingRequests.poll();
        return sendRequest( request.getUrl(), request.getBody(), request.getMethod() );
    }

    /**
     * Sent straight through httpClient rather than sendRequest, so a lost invitation post is never
     * queued for replay. An access token is created first, because every command URL embeds it.
     */
    private HttpResponse postInvitationRequest() throws InvitationException
    {
        if ( endpointContext.getCredentials().getAccessToken() == null )
        {
            endpointContext.getCredentials().createAccessToken();
        }
        Map<EndpointApiProperty, String> invitationRequest = PropertyMapper.buildSessionProperties(endpointContext, applicationProperties );
        HttpResponse httpResponse = httpClient.request( buildSetupUrl( invitationCode ),
                                                        new Gson().toJson( invitationRequest ), HttpClient.HttpMethod.POST);
        eventReporter.reportHttpStatus( httpResponse.getStatusCode() );
        // 400 and 404 are treated as an invalid invitation code. Other unsuccessful statuses are
        // returned as they are, and execute turns them into an error from the status code.
        if ( httpResponse.getStatusCode() == 404 || httpResponse.getStatusCode() == 400 )
        {
            InvitationException exception = new InvitationException( "Invitation code invalid", InternalErrorCode.UNKNOWN_INVITATION_CODE );
            eventReporter.reportHttpError( httpResponse.getStatusCode(), exception.getErrorCode() );
            throw exception;
        }
        return httpResponse;
    }

    @Override
    public Outcome execute()
    {
        try
        {
            HttpResponse httpResponse = fetchNextRequest();

            // A successful response with a body holds the next command. A successful empty
            // response means the server has nothing more to send. Any unsuccessful response leaves
            // the loop and goes to the error branch.
            while ( httpResponse.isSuccessful() && httpResponse.hasBody() )
            {
                httpResponse = processSetupCommand( httpResponse );
            }

            if ( httpResponse.isSuccessful() )
            {
                EndpointInfo endpointInfo = readEndpointInfo( endpointContext.getApiClient() );
                if ( endpointInfo != null )
                {
                    eventReporter.reportEnvironment( Environment.fromName( endpointInfo.getServer() ).name() );
                    // The endpoint id from the admin read keys the stored sync time.
                    endpointStore.setLastSyncTime( endpointInfo.getEndpointId(), System.currentTimeMillis() );
                }
                eventReporter.reportSetupComplete();
                return new CallbackOutcome( callback );
            }
            else
            {
                // The error code is derived from the final HTTP status, and the response body is
                // included in the message.
                ApiException apiException = new ApiException( InternalErrorCode.fromStatusCode( httpResponse.getStatusCode() ),
                        "Request failed with status code " + httpResponse.getStatusCode() + ", body: " + httpResponse.getBody());
                eventReporter.reportException( apiException );
                return new CallbackOutcome( callback, apiException );
            }
        }
        catch ( ServerCommunicationException e )
        {
            // Closes the session early; the finally block below closes again only if the session
            // is still open.
            closeSession();
            ApiException apiException = new ApiException( InternalErrorCode.SERVER_COMMUNICATION_FAILED, e );
            eventReporter.reportException( apiException );
            return new CallbackOutcome( callback, apiException );
        }
        catch ( InvitationException e )
        {
            closeSession();
            ApiException apiException = new ApiException( e.getErrorCode(), e);
            eventReporter.reportException( apiException );
            return new CallbackOutcome( callback, apiException );
        }
        finally
        {
            // Runs on every exit, including unchecked exceptions that escape the catches, so no
            // reader session outlives the run.
            closeSession();
        }
    }
}
