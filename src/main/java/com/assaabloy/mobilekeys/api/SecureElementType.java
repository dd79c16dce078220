package com.assaabloy.mobilekeys.api;

/**
 * Indicated the way via which the phone is connected to the secure element in order to save keys
 */
public enum SecureElementType {

    /**
     * Means that the secure element is build into the phone
     */
    EMBEDDED,

    /**
     * Means that the secure element is a subscriber identification module
     */
    @SuppressWarnings("unused")
    SIM,

    /**
     * Means that the secure element is emulated using phone software
     */
    EMULATED

}
