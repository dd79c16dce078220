package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/**
 * APDUs, in hex, for the credential applet; keepSession leaves the reader session open for the
 * next command.
 */
public class AkeCommand extends SetupCommand {
    private List<String> commands;
    private boolean keepSession;

    /**
     * Returns the list itself, not a copy. It is null until filled.
     */
    public List<String> getCommands() {
        return commands;
    }

    public boolean isKeepSession() {
        return keepSession;
    }
}
