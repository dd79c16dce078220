package com.assaabloy.mobilekeys.api.detector;

import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import java.util.List;

/**
 * Implementations return the secure elements this device supports.
 */
public interface SecureElementDetector {

    /**
     * Detect the supported secure elements on the device
     * @return a list of secure elements
     *
     */
    List<SecureElement> detectSecureElements();
}
