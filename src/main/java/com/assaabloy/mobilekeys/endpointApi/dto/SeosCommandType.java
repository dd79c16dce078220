/*
 * Kind of credential change a queued SeosCommand asks for.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum SeosCommandType {
    ISSUE,
    REVOKE,
    UPDATE,
    UNINSTALL
}
