/*
 * Reply to a SetupCommand that carries a status and the response APDUs.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

public class SetupAcknowledge {
    private CommandStatus commandStatus;
    private List<String> responseApdus;

    public SetupAcknowledge withCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
        return this;
    }

    /**
     * Plain setter for the field withCommandStatus also sets; withCommandStatus returns this for
     * chaining.
     */
    public void setCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public void setResponseApdus(List<String> responseApdus) {
        this.responseApdus = responseApdus;
    }
}
