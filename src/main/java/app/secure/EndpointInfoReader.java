/*
 * Reads the endpoint parameters and the server metadata object from the Seos applet through a
 * session. It combines them with the selection result, SDK version string and endpoint store into
 * an EndpointInfo. Both reads run in a fixed order, and each is checked before any response data
 * is used.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

/**
 * Provides access to the endpoint parameters and metadata.
 */
public class EndpointInfoReader {

    private final Session session;
    private final String sdkVersion;
    private final EndpointStore config;

    public EndpointInfoReader(Session session, String sdkVersion, EndpointStore config) {
        this.session = session;
        this.sdkVersion = sdkVersion;
        this.config = config;
    }

    /**
     * Reads the endpoint parameters and the server data object.
     *
     * @return The information of the endpoint.
     * @throws SecureElementException when the endpoint parameters can not be read.
     */
    public EndpointInfo readEndpointInfo() {
        Command command;
        CommandResult result;
        CommandResult serverDataResult;

        // Both commands are executed and checked before either result's data is inspected, so a
        // failed server-data read throws even when the endpoint parameters were returned.
        command = Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS);
        result = session.execute(command);
        CommandResultChecker.checkResult(result, "Get endpoint info");
        ServerMetadata metadata;
        command = Commands.getSeosObject(SeosObjects.dataObject(ServerMetadata.metadataTag));
        serverDataResult = session.execute(command);
        CommandResultChecker.checkResult(serverDataResult, "Get server data");
        // An absent server data object is not an error; the read falls back to NO_METADATA instead
        // of parsing.
        if (serverDataResult.hasResponseData()) {
            metadata = ServerMetadata.parse(((DataObject) serverDataResult.responseData()).seosData());
        } else {
            metadata = ServerMetadata.NO_METADATA;
        }
        // The endpoint parameters are required; with no response data the method throws,
        // discarding any metadata already parsed.
        if (result.hasResponseData()) {
            return new EndpointInfo(
                    metadata,
                    (EndpointParameters) result.responseData(),
                    session.selectionResult(),
                    sdkVersion,
                    config
            );
        } else {
            throw new SecureElementException("Permission denied reading endpoint info");
        }
    }
}
