package com.assaabloy.mobilekeys.api.internal.readback;

import java.util.Collections;
import java.util.List;

/**
 * One turn of a readback session: the service's APDUs, or the credential's answers to them.
 */
public class Apdus {
    private final String sessionId;
    private final List<String> readbackApdus;

    public Apdus(String sessionId, List<String> readbackApdus) {
        this.sessionId = sessionId;
        // Stored as given, null included; getReadbackApdus turns null into an empty list.
        this.readbackApdus = readbackApdus;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The APDUs; none when the reply carried none, which ends the session. */
    public List<String> getReadbackApdus() {
        return readbackApdus == null ? Collections.<String>emptyList() : readbackApdus;
    }
}
