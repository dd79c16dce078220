/*
 * Wraps one ProgressType for a progress callback; the type is not checked for null.
 */
package com.assaabloy.mobilekeys.api;

public class ProgressEvent {
    private final ProgressType type;

    public ProgressEvent(ProgressType type) {
        this.type = type;
    }

    public ProgressType getType() {
        return type;
    }
}
