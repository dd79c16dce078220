/*
 * Turns the type of a server command being run into the progress type reported to the app.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

/**
 * What a server command being run does to the keys.
 */
public enum ProgressType {
    KEY_ISSUE,
    KEY_REVOKE,
    KEY_UPDATE,
    UNINSTALL,
    UNKNOWN;

    /**
     * Null, or any command type other than ISSUE, REVOKE, UPDATE and UNINSTALL, gives UNKNOWN, so
     * a new command type never throws here.
     */
    public static ProgressType fromCommandType(SeosCommandType commandType) {
        if (commandType == null) {
            return UNKNOWN;
        }
        switch (commandType) {
            case ISSUE:
                return KEY_ISSUE;
            case REVOKE:
                return KEY_REVOKE;
            case UPDATE:
                return KEY_UPDATE;
            case UNINSTALL:
                return UNINSTALL;
            default:
                return UNKNOWN;
        }
    }
}
