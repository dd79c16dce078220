/*
 * Reads the endpoint id and all key entries, internal ones included, in one admin session, closes
 * that session, and then sends a readback for each key that has a readback URL. runReadback is
 * synchronized, so runs on one instance don't overlap. A failure while reading is logged and ends
 * the run with nothing sent. A failure for one key is logged and the loop moves on to the next.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.seos.access.Session;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackTask {

    private final SecureElementPlatform platform;
    private final ApiConfiguration applicationConfig;
    private final EndpointStore endpointStore;
    private static final Logger log = LoggerFactory.getLogger(ReadbackTask.class);

    public ReadbackTask(SecureElementPlatform platform, ApiConfiguration applicationConfig,
            EndpointStore endpointStore) {
        this.platform = platform;
        this.applicationConfig = applicationConfig;
        this.endpointStore = endpointStore;
    }

    private void sendReadbacks(String endpointId, List<MobileKey> foundMobileKeys) {
        for (MobileKey key: foundMobileKeys) {
            try {
                String readbackURL = key.getReadbackURL();
                // Keys with a null or empty URL are skipped.
                if (readbackURL != null && readbackURL.length() > 0) {
                    new ApduReadbackSession(
                            platform,
                            Long.parseLong(endpointId),
                            key.getExternalId(),
                            key.getIdentifier().value()
                    ).sendReadback(readbackURL);
                }
            } catch (Exception e) {
                log.warn("Readback failed for OID: " + key.getIdentifier().value(), e);
            }
        }
    }

    public synchronized void runReadback() {
        Session session = null;
        List<MobileKey> foundMobileKeys = Collections.emptyList();
        // Always assigned when execution reaches sendReadbacks, because the catch returns early.
        String endpointId;
        try {
            session = platform.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            EndpointInfo endpointInfo = new EndpointInfoReader(session, applicationConfig.applicationDescription(), endpointStore).readEndpointInfo();
            endpointId = endpointInfo.getEndpointId();

            AdfKeyLister adfKeyLister = new AdfKeyLister(session);
            foundMobileKeys = adfKeyLister.listKeys(true);
        }
        catch (Exception e) {
            log.warn("Readback failed", e);
            return;
        }
        finally {
            if (session != null)
                session.close();
        }
        // The finally block has already closed the session, so no session is open while readbacks
        // are sent.
        sendReadbacks(endpointId, foundMobileKeys);
    }

}
