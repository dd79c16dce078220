/*
 * Holds one process-wide instance, which the application must initialize before it asks for the
 * key API or the reader connection controller. initialize picks a secure element and builds the
 * MobileKeys factory on that element's connection, with the property store, network change
 * receiver and migration task factory. It also builds the reader controller from the scan
 * configuration. Every public method is synchronized on the instance, so the getters see both
 * fields set together, and they throw IllegalStateException until initialize has run.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.internal.soft.SoftInMemoryFactory;
import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import app.secure.MobileKeysFactoryImpl;
import app.secure.NetworkChangeReceiver;
import app.secure.PropertyStore;
import app.secure.ReaderController;
import app.secure.SecureElementFactory;
import app.secure.MigrationTaskFactory;
import app.secure.SoftFactoryDetector;

/**
 * The library's entry point: initialized once by the application, it hands out the key API and
 * the reader connection controller.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeysFactory mobileKeysFactory;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /**
     * Joins the library's parts: the secure element (the in-memory one when it is there), the
     * stores, the task factory and the reader controller.
     */
    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        // A null argument throws before any field is assigned, so a failed call keeps an earlier
        // initialization; a later successful call replaces both components.
        if (context == null || apiConfiguration == null || scanConfiguration == null) {
            throw new IllegalArgumentException("Context, API configuration and scan configuration are required");
        }
        // Only the application context is handed on, so the parts built here do not keep a
        // shorter-lived context such as an activity alive.
        Context appContext = context.getApplicationContext();
        // Uses SecureElementFactory's element when SoftFactoryDetector reports the soft factory
        // absent, and otherwise the in-memory element from SoftInMemoryFactory.
        SecureElement secureElement = SoftFactoryDetector.isSoftFactoryAbsent()
                ? new SecureElementFactory(appContext).createSecureElement()
                : SoftInMemoryFactory.createSecureElement();
        mobileKeysFactory = new MobileKeysFactoryImpl(apiConfiguration, secureElement.getConnection(),
                new PropertyStore(appContext), new NetworkChangeReceiver(appContext), new MigrationTaskFactory(appContext));
        readerConnectionController = new ReaderController(appContext, scanConfiguration);
    }

    public synchronized boolean isInitialized() {
        // The factory alone marks initialization, which works because initialize assigns the
        // controller in the same synchronized call.
        return mobileKeysFactory != null;
    }

    public synchronized MobileKeys getMobileKeys() {
        if (!isInitialized()) {
            throw new IllegalStateException("Mobile Keys API is not initialized");
        }
        return mobileKeysFactory.getMobileKeys();
    }

    public synchronized ReaderConnectionController getReaderConnectionController() {
        if (!isInitialized()) {
            throw new IllegalStateException("Mobile Keys API is not initialized");
        }
        return readerConnectionController;
    }
}
