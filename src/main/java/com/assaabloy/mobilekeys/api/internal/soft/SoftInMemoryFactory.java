package com.assaabloy.mobilekeys.api.internal.soft;

import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import app.secure.DefaultCardConnection;
import app.secure.KeyDataHolder;
import app.secure.SeosApplet;
import app.secure.SeosSecureElementConnection;
import app.secure.ZeroBlockProvider;

/**
 * The software secure element kept in memory: the emulated card's pages live as long as the
 * process.
 */
public final class SoftInMemoryFactory {
    private SoftInMemoryFactory() {
    }

    /**
     * Each call builds a new applet, card connection and key holder, so nothing made here is
     * shared between calls.
     */
    public static SecureElement createSecureElement() {
        SeosApplet applet = new SeosApplet(new DefaultCardConnection(), new ZeroBlockProvider());
        return new SecureElement(new SeosSecureElementConnection(applet, new KeyDataHolder()));
    }
}
