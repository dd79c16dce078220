/*
 * Runs a readback exchange between a server and the secure element. It POSTs an Open message built
 * from the constructor values, then repeats a loop: send each batch of hex APDUs from the server
 * to a reader session, and PUT the responses back. The loop ends when the server replies with an
 * empty batch. The reader session is opened only for a non-empty first batch and is closed in the
 * finally block. Set the HTTP client before calling sendReadback if the default one is to be
 * replaced.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApduReadbackSession {

    private final SecureElementPlatform sessionOpener;
    private final Long openId;
    private final String deviceId;
    private final String deviceKey;
    /**
     * Defaults to a SeosHttpClient; setHttpClient swaps it, and sendReadback uses whichever is set
     * when it runs.
     */
    private HttpClient httpClient = new SeosHttpClient();

    public ApduReadbackSession(SecureElementPlatform sessionOpener, Long openId, String deviceId, String deviceKey) {
        this.sessionOpener = sessionOpener;
        this.openId = openId;
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }

    /**
     * Returns response hex strings in send order. A command answered with a more-data status is
     * followed by response-fetch commands built from each previous status, and every reply is
     * added. After the first command whose final status is invalid, the remaining commands are not
     * sent, so the list can be shorter or longer than the input. An empty input gives an empty
     * list.
     */
    private List<String> processApdus(ReaderSession readerSession, List<String> apdus) {
        List<String> resultList = new ArrayList<>(apdus.size());

        for (String apdu : apdus) {
            final ApduResult result = readerSession.process(ApduCommand.parseHexString(apdu));
            resultList.add(result.toHexString());

            ApduResult nextResult = result;

            while (nextResult.isMoreDataStatus()) {
                nextResult = readerSession.process(SeosApduFactory.getResponseCommand(nextResult.status()));
                resultList.add(nextResult.toHexString());
            }

            if (!nextResult.isValidStatus()) {
                break;
            }
        }

        return resultList;
    }

    public void sendReadback(String locationUri) {
        ReaderSession readerSession = null;

        try {
            String jsonBody = new Gson().toJson(new Open(openId, deviceId, deviceKey));
            HttpResponse httpResponse = httpClient.request(locationUri, jsonBody, HttpClient.HttpMethod.POST);

            // Any status other than 200, 201, 202 or 204 throws here; the finally block still
            // closes an opened reader session.
            if (!httpResponse.isSuccessful()) {
                throw new HttpException("HTTP request error: " + httpResponse.getStatusCode());
            }

            Apdus apdus = new Gson().fromJson(httpResponse.getBody(), Apdus.class);

            // If the first reply has no APDUs, no reader session is opened and the loop below is
            // skipped, so readerSession can stay null.
            if (!apdus.getReadbackApdus().isEmpty()) {
                readerSession = sessionOpener.openReaderSession(SeosConstants.getSeosAppletAid(), false);
            }

            while (!apdus.getReadbackApdus().isEmpty()) {
                List<String> processed = processApdus(readerSession, apdus.getReadbackApdus());

                // The server's session id is echoed back with each batch of responses so the
                // server can tie the PUT to its exchange.
                jsonBody = new Gson().toJson(new Apdus(apdus.getSessionId(), processed));
                httpResponse = httpClient.request(locationUri, jsonBody, HttpClient.HttpMethod.PUT);

                if (!httpResponse.isSuccessful()) {
                    throw new HttpException("HTTP request error: " + httpResponse.getStatusCode());
                }

                apdus = new Gson().fromJson(httpResponse.getBody(), Apdus.class);
            }
        } finally {
            if (readerSession != null) {
                readerSession.close();
            }
        }
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

}
