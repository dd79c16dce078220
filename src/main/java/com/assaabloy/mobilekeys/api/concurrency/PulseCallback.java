/*
 * Receives each beat of a Pulse together with the object given at scheduling.
 */
package com.assaabloy.mobilekeys.api.concurrency;

public interface PulseCallback<TCallbackObject> {
    void onPulsation(TCallbackObject object);
}
