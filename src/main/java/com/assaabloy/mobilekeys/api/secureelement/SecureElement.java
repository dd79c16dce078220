package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.mobilekeys.api.SecureElementType;

import app.secure.SecureElementPlatform;
import app.secure.SeosSecureElementAccess;

/**
 * Secure Element
 */
public class SecureElement {

    private SecureElementConnection connection;

    /**
     * A connection is required because every accessor delegates to it.
     */
    public SecureElement(SecureElementConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("Connection must not be null");
        }
        this.connection = connection;
    }

    /**
     * Each call creates a new platform instance over the same connection.
     */
    public SecureElementPlatform createApplet() {
        return new SeosSecureElementAccess(connection);
    }

    public SecureElementConnection getConnection() {
        return connection;
    }

    /**
     * Get name of secure element
     */
    public String getName() {
        return connection.getName();
    }

    /**
     * Get type of secure element
     */
    public SecureElementType getType() {
        return connection.getSecureElementType();
    }

    /**
     * Register a listener on the secure element connection
     *
     * @param seListener the listener to register
     */
    public void registerListener(SecureElementListener seListener) {
        connection.registerListener(seListener);
    }

    public void unRegisterListener(SecureElementListener seListener) {
        connection.unRegisterListener(seListener);
    }
}
