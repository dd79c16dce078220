/*
 * Maps each incoming value to a filtered value, one sample per call.
 */
package com.assaabloy.mobilekeys.api.ble.util.filter;

public interface SignalFilter {
    double filter(double value);
}
