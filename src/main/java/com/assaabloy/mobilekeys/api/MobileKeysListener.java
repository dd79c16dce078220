package com.assaabloy.mobilekeys.api;

/**
 * A listener the API can be given; this version of the API takes none.
 */
public interface MobileKeysListener {
}
