/*
 * Answers device-eligibility queries by combining local checks for BLE and NFC hardware support
 * with per-device statistics, either a default set or one downloaded over HTTP. fromDevice uses
 * the defaults, while fromServer and fetch make a blocking GET to a URL built from a base URL plus
 * this device's manufacturer, model, OS release and SDK API version, and parse the JSON body.
 * Every BLE answer goes through verifiedBleOpeningTypes, which is empty when the device lacks BLE;
 * NFC answers need both local support and the statistics.
 */
package app.secure;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;
import com.assaabloy.mobilekeys.api.internal.statistics.ThunderhoofStatistics;
import com.assaabloy.mobilekeys.api.internal.util.SdkVersion;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handling of device eligibility as described in {@link com.assaabloy.mobilekeys.api.DeviceEligibility}.
 */
public final class EligibilityInfo implements DeviceEligibility {

    /**
     * Passed as both numeric arguments of the SeosHttpClient built in fromServer.
     */
    private static final int MAX_STATISTICS_AGE_MS = 1000;

    private static final String MEDIA_TYPE =
        "application/vnd.example.seos-mobile-services.mobile-statistics-1.0+json";

    /**
     * Used when nothing is loaded from a server: no entries and normal RSSI sensitivity, given by
     * the enum constant's name.
     */
    private static final ThunderhoofStatistics DEFAULT_STATISTICS = new ThunderhoofStatistics(Collections.emptyMap(), RssiSensitivity.NORMAL.name());

    private final ThunderhoofStatistics statistics;
    private final boolean bleSupported;
    private final boolean nfcSupported;

    private EligibilityInfo(ThunderhoofStatistics statistics, boolean bleSupported, boolean nfcSupported) {
        this.statistics = statistics;
        this.bleSupported = bleSupported;
        this.nfcSupported = nfcSupported;
    }

    /**
     * Yields segments joined and ended by slashes, as MANUFACTURER/MODEL/RELEASE/API/, and the
     * trailing slash stays in the request path.
     */
    private static String buildDeviceInfoSuffix() {
        StringBuilder result = new StringBuilder();

        result.append(Build.MANUFACTURER);
        result.append("/");
        result.append(Build.MODEL);
        result.append("/");
        result.append(Build.VERSION.RELEASE);
        result.append("/");
        result.append(SdkVersion.getApiVersion());
        result.append("/");

        return result.toString();
    }

    /**
     * Returns the eligibility for the Android device determined locally.
     *
     * @param context to get the local information from
     * @return the device eligibility information
     */
    public static DeviceEligibility fromDevice(Context context) {
        boolean bleSupported = BleSupportHelper.supportsBle(context);
        boolean nfcSupported = NfcSupportHelper.supportsNfc(context);

        return new EligibilityInfo(DEFAULT_STATISTICS, bleSupported, nfcSupported);
    }

    /**
     * Blocking call, loads the device statistics from the server below the given base URL.
     */
    public static DeviceEligibility fromServer(Context context, String baseUrl) throws DeviceEligibilityException {
        HttpClient httpClient = new SeosHttpClient(MEDIA_TYPE,
            MAX_STATISTICS_AGE_MS, MAX_STATISTICS_AGE_MS);
        boolean bleSupported = BleSupportHelper.supportsBle(context);
        boolean nfcSupported = NfcSupportHelper.supportsNfc(context);

        HttpResponse response;
        try {
            URL url = new URL(baseUrl);
            URL deviceInfo = new URI(url.getProtocol(), null, url.getHost(),
                url.getPort(), url.getPath() + buildDeviceInfoSuffix(),
                null, null).toURL();
            response = httpClient.request(deviceInfo.toExternalForm(), "", HttpClient.HttpMethod.GET);
        } catch (Exception se) {
            // Malformed URLs and request failures alike end up in one DeviceEligibilityException
            // that keeps the cause.
            throw new DeviceEligibilityException("Failed to load device info", se);
        }

        // A request that completes with a non-success status also fails, with the status code and
        // body in the message.
        if (!response.isSuccessful()) {
            throw new DeviceEligibilityException(
                "Failed to load device info"
                    + ", status: " + response.getStatusCode() + ", body: " + response.getBody());
        }

        ThunderhoofStatistics statistics = ThunderhoofStatistics.fromJson(response.getBody());
        return new EligibilityInfo(statistics, bleSupported, nfcSupported);
    }

    /**
     * Fetches and returns the current device info from the server, blocking call.
     *
     * @return the eligibility for the device determined by the server
     * @throws com.assaabloy.mobilekeys.api.DeviceEligibilityException if loading the device info fails
     */
    public static DeviceEligibility fetch(Context context) throws DeviceEligibilityException {
        return fromServer(context, StatisticsUrls.getStatisticsUrl(context));
    }

    @Override
    public boolean bleVerified() {
        Set<OpeningType> openingTypes = verifiedBleOpeningTypes();
        // True only when every OpeningType constant is verified; with BLE unsupported the set is
        // empty.
        return openingTypes.size() == OpeningType.values().length;
    }

    @Override
    public boolean nfcVerified() {
        return nfcSupported && statistics.supportsNfc();
    }

    @Override
    public RssiSensitivity recommendedRssiSensitivity() {
        return statistics.rssiCompensation();
    }

    @Override
    public boolean supportsSeamless() {
        return verifiedBleOpeningTypes().contains(OpeningType.SEAMLESS);
    }

    @Override
    public boolean supportsTap() {
        // Tap opening counts as supported through either verified NFC or verified BLE proximity.
        return nfcVerified() || verifiedBleOpeningTypes().contains(OpeningType.PROXIMITY);
    }

    @Override
    public boolean supportsTwistAndGo() {
        return verifiedBleOpeningTypes().contains(OpeningType.MOTION);
    }

    @Override
    public Set<OpeningType> verifiedBleOpeningTypes() {
        // if ble is not supported we can not verify any opening types
        if (!bleSupported) {
            // The statistics are not consulted at all in this case.
            return Collections.emptySet();
        }

        // A fresh set is built on each call, so a caller may modify the result.
        Set<OpeningType> result = new HashSet<>();

        for (OpeningType openingType : OpeningType.values()) {
            if (statistics.supportsOpeningType(openingType)) {
                result.add(openingType);
            }
        }

        return result;
    }
}
