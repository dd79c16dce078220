/*
 * Outcome carried in setup and Seos acknowledgements: succeeded or failed.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum CommandStatus {
    OK,
    FAILED
}
