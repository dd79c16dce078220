/*
 * Non-instantiable holder that returns the SDK API version as a constant string.
 */
package com.assaabloy.mobilekeys.api.internal.util;

public final class SdkVersion {

    private SdkVersion() throws IllegalAccessException {
        throw new IllegalAccessException("Not allowed to initialize class");
    }

    public static String getApiVersion() {
        return "6.3.3.285";
    }
}
