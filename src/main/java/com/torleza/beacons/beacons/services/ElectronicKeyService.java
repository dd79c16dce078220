/*
 * Gets the MobileKeysApi singleton and initializes it only when it reports itself not yet
 * initialized.
 */
package com.torleza.beacons.beacons.services;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public class ElectronicKeyService {

    private MobileKeysApi mobileKeysApi;

   public void getAssaAbloyKey(){
       mobileKeysApi = MobileKeysApi.getInstance();

       if (!mobileKeysApi.isInitialized()) {
           mobileKeysApi.initialize(null, null, null);
       }


   }

}
