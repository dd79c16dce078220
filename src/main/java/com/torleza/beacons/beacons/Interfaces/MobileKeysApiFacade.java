/*
 * Adds startup and endpoint setup callbacks on top of the mobile keys accessors.
 */
package com.torleza.beacons.beacons.Interfaces;

public interface MobileKeysApiFacade extends MobileKeysApiFactory {

    void onStartUpComplete();

    boolean isEndpointSetUpComplete();

    void onEndpointSetUpComplete();

    void endpointNotPersonalized();

}
