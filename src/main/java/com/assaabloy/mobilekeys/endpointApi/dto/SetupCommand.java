package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * A step of endpoint setup sent by the key service; commandType picks the subclass.
 */
public abstract class SetupCommand {
    /**
     * There are no setters: both fields stay null unless something outside this class fills them.
     */
    private SetupCommandType commandType;
    private String commandId;

    public SetupCommandType getCommandType() {
        return commandType;
    }

    public String getCommandId() {
        return commandId;
    }
}
