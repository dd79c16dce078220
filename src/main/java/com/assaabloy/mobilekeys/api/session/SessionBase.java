/*
 * Minimal session contract: report whether it is open, and close it.
 */
package com.assaabloy.mobilekeys.api.session;

public interface SessionBase {
    boolean isSessionOpen();

    void close();
}
