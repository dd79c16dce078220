/*
 * Reply to a migration step, built fluently: each with-method sets one field and returns this, so
 * the calls chain.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.Map;

public class MigrationAcknowledgement {
    private String acknowledgement;
    private Map<EndpointApiProperty, String> properties;

    public MigrationAcknowledgement withAcknowledgement(String acknowledgement) {
        this.acknowledgement = acknowledgement;
        return this;
    }

    public MigrationAcknowledgement withProperties(Map<EndpointApiProperty, String> properties) {
        this.properties = properties;
        return this;
    }
}
