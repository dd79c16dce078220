/*
 * Sets up the mobile keys SDK when the app process starts and hands out its objects. onCreate
 * builds a scan configuration with one tap trigger and the AAH lock service code, plus an API
 * configuration from the build's application id and description. It then initializes the shared
 * MobileKeysApi instance. The getters read from that instance, so callers reach the SDK through
 * the MobileKeysApiFactory interface.
 */
package com.torleza.beacons.beacons;

import android.app.Application;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFactory;

public class ElectronicKeyAplication extends Application implements MobileKeysApiFactory {

    private static final String TAG = ElectronicKeyAplication.class.getName();
    /**
     * Set from the AAH build constant, not the UTG one, so scanning targets the AAH lock service
     * code.
     */
    private static final int LOCK_SERVICE_CODE = BuildConfig.LOCK_SERVICE_CODE_AAH;

    MobileKeysApi mobileKeysApi;

    @Override
    public void onCreate() {
        super.onCreate();
        initializeMobileKeysApi();
    }

    /**
     * Runs once from onCreate, so every getter below assumes mobileKeysApi is already set and
     * initialized.
     */
    private void initializeMobileKeysApi() {

        // Tapping the phone against a reader is the only opening trigger in the array.
        ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(ElectronicKeyAplication.this)}, LOCK_SERVICE_CODE).build();

        ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
            .setApplicationId(BuildConfig.APPLICATION_ID)
            .setApplicationDescription(BuildConfig.APP_ID_DESCRIPTION)
            .build();

        mobileKeysApi = MobileKeysApi.getInstance();
        mobileKeysApi.initialize(this, apiConfiguration, scanConfiguration);

        // Failing here crashes app start instead of leaving a half-initialized API for the getters
        // to use.
        if(!mobileKeysApi.isInitialized()) {
            throw new IllegalStateException();
        }
    }

    public MobileKeys getMobileKeys() {
        return mobileKeysApi.getMobileKeys();
    }

    public ReaderConnectionController getReaderConnectionController() {
        return mobileKeysApi.getReaderConnectionController();
    }

    public ScanConfiguration getScanConfiguration() {
        // Returns the configuration as held by the controller, not the local object built in
        // initializeMobileKeysApi.
        return getReaderConnectionController().getScanConfiguration();
    }
}
