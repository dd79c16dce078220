/*
 * Step kinds that a SetupCommand's commandType field can name.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum SetupCommandType {
    PERSONALIZE,
    CDM,
    POLL,
    AKE
}
