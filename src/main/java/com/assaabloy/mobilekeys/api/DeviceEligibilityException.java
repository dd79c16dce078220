package com.assaabloy.mobilekeys.api;

/**
 * The device statistics could not be loaded.
 */
public class DeviceEligibilityException extends Exception {
    public DeviceEligibilityException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so it stays in stack traces.
     */
    public DeviceEligibilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
