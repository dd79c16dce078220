package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/**
 * A command for the credential that the key service queued for this endpoint.
 */
public class SeosCommand {
    private String commandId;
    private SeosCommandType seosCommandType;
    private List<String> snmpApdus;

    public String getCommandId() {
        return commandId;
    }

    public SeosCommandType getSeosCommandType() {
        return seosCommandType;
    }

    /**
     * Null until filled. The list is returned itself, not a copy.
     */
    public List<String> getSnmpApdus() {
        return snmpApdus;
    }
}
