/*
 * Migration step from the service, carrying its APDUs as strings.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

public class MigrationCommand {
    private List<String> apdus;

    public List<String> getApdus() {
        return apdus;
    }
}
