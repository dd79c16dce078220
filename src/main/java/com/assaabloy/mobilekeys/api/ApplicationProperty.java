package com.assaabloy.mobilekeys.api;

/**
 * A value the application hands to the key service with setup and startup.
 */
public final class ApplicationProperty {
    public enum Key {
        PUSH_ID
    }

    private final Key key;
    private final String value;

    /**
     * Neither key nor value is checked, so either may be null.
     */
    public ApplicationProperty(Key key, String value) {
        this.key = key;
        this.value = value;
    }

    public Key key() {
        return key;
    }

    public String value() {
        return value;
    }
}
