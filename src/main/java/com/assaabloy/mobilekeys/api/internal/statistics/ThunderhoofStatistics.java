package com.assaabloy.mobilekeys.api.internal.statistics;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Map;

/**
 * The statistics service's verdict on a device model: which features ("NFC" and the opening
 * types' names) were verified, and the RSSI compensation it needs.
 */
public class ThunderhoofStatistics {
    private static final String NFC = "NFC";

    private final Map<String, Boolean> supported;
    private final String rssiCompensation;

    public ThunderhoofStatistics(Map<String, Boolean> supported, String rssiCompensation) {
        this.supported = supported;
        this.rssiCompensation = rssiCompensation;
    }

    public static ThunderhoofStatistics fromJson(String json) {
        // Gson fills the fields by name. Missing keys leave them null, which the methods below
        // allow for.
        return new Gson().fromJson(json, ThunderhoofStatistics.class);
    }

    private boolean isSupported(String feature) {
        // A null map means no feature was verified.
        Map<String, Boolean> features = supported != null ? supported : Collections.<String, Boolean>emptyMap();
        // A false, missing or null entry counts as not supported.
        return Boolean.TRUE.equals(features.get(feature));
    }

    public boolean supportsNfc() {
        return isSupported(NFC);
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        // The keys are the enum names, such as "PROXIMITY", so renaming an OpeningType changes
        // which key is looked up.
        return isSupported(openingType.name());
    }

    /** NORMAL when the service named none or an unknown one. */
    public RssiSensitivity rssiCompensation() {
        for (RssiSensitivity sensitivity : RssiSensitivity.values()) {
            // The match is exact and case-sensitive: "high" gives NORMAL.
            if (sensitivity.name().equals(rssiCompensation)) {
                return sensitivity;
            }
        }
        return RssiSensitivity.NORMAL;
    }
}
