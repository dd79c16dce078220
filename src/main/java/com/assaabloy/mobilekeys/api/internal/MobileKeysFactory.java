/*
 * Supplies the MobileKeys instance; implementations decide how it is built.
 */
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeys;

public interface MobileKeysFactory {
    MobileKeys getMobileKeys();
}
