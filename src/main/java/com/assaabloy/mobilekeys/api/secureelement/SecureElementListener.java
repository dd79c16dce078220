/*
 * Receives a notification when a secure element connection it is registered with reports a change.
 */
package com.assaabloy.mobilekeys.api.secureelement;

public interface SecureElementListener {
    void onSecureElementChange();
}
