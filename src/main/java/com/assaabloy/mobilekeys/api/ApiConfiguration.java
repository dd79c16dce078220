/*
 * Immutable pair of application id and description, made with Builder. The setters return the
 * builder for chaining, and build copies the current values, so later setter calls leave objects
 * already built unchanged. Fields never set stay null, and none of the values is checked.
 */
package com.assaabloy.mobilekeys.api;

/**
 * Who the application is, as the key service is told.
 */
public final class ApiConfiguration {
    private final String applicationId;
    private final String applicationDescription;

    private ApiConfiguration(Builder builder) {
        this.applicationId = builder.applicationId;
        this.applicationDescription = builder.applicationDescription;
    }

    public String applicationId() {
        return applicationId;
    }

    public String applicationDescription() {
        return applicationDescription;
    }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
