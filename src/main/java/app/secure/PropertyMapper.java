/*
 * Collects application, device, endpoint and secure element attributes into one map keyed by
 * EndpointApiProperty. buildSessionProperties unpacks an EndpointContext and delegates to
 * buildProperties, which fills a single map through the put helpers in a fixed order. Each helper
 * writes into the map it is given rather than returning values, so a later put for the same key
 * replaces an earlier one. Because the map is a TreeMap, entries come back sorted by the enum
 * key's natural order, not by insertion order.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the EndpointApi related properties.
 */

public final class PropertyMapper {

    private PropertyMapper() {
        // Do nothing
    }

    /**
     * Takes the endpoint info, credentials, API configuration and API client from the context. The
     * credentials object serves as the device info and the API client as the secure element
     * platform.
     */
    public static Map<EndpointApiProperty, String> buildSessionProperties(EndpointContext endpointContext, ApplicationProperty... applicationProperties) {
        return buildProperties(endpointContext.getEndpointInfo(),
                endpointContext.getCredentials(),
                endpointContext.getApiConfiguration(),
                endpointContext.getApiClient(),
                applicationProperties);
    }

    /**
     * A null array adds nothing. Only entries keyed PUSH_ID are copied, and if several appear, the
     * last one's value wins.
     */
    private static void putPushId(ApplicationProperty[] applicationProperties, Map<EndpointApiProperty, String> properties) {
        if (applicationProperties != null) {
            for (ApplicationProperty prop : applicationProperties) {
                if (prop.key() == ApplicationProperty.Key.PUSH_ID) {
                    properties.put(EndpointApiProperty.PUSH_ID, prop.value());
                }
            }
        }
    }

    /**
     * The secure element type is stored as its enum constant name, not as a display label.
     */
    private static void putSecureElement(SecureElementPlatform secureElementPlatform, Map<EndpointApiProperty, String> target) {
        target.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, secureElementPlatform.getSecureElementType().name());
        target.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, secureElementPlatform.getSsdDiversificationData());
        target.put(EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, secureElementPlatform.getIssuerId());
    }

    /**
     * Does nothing when endpointInfo is null, so every endpoint key is then absent from the map.
     */
    private static void putEndpointInfo(EndpointInfo endpointInfo, Map<EndpointApiProperty, String> target) {
        if (endpointInfo != null) {
            target.put(EndpointApiProperty.HASH_ALG, String.valueOf(endpointInfo.getHashAlgorithm().algorithmId()));
            target.put(EndpointApiProperty.ENC_ALG, String.valueOf(endpointInfo.getEncryptionAlgorithm().algorithmId()));
            target.put(EndpointApiProperty.FILE_SYSTEM_SIZE, endpointInfo.getAllocatedFileSystemSize());
            target.put(EndpointApiProperty.SEOS_VERSION, endpointInfo.getEndpointAppVersion());
            target.put(EndpointApiProperty.TOOLS_VERSION, endpointInfo.getToolsVersion());
            target.put(EndpointApiProperty.FILE_SYSTEM_VERSION, endpointInfo.getFileSystemVersion());
            target.put(EndpointApiProperty.SNMP_BUFFER_SIZE, endpointInfo.getSnmpBufferSize());
            // The engine id and username are sent only while the endpoint is not yet personalized.
            if (!endpointInfo.isPersonalized()) {
                target.put(EndpointApiProperty.SNMP_ENGINE_ID, endpointInfo.getEngineId());
                target.put(EndpointApiProperty.SNMP_USERNAME, endpointInfo.getUsername());
            }
            // An endpoint id that is null or exactly "0" is left out of the map.
            if (endpointInfo.getEndpointId() != null && !endpointInfo.getEndpointId().equals("0"))
                target.put(EndpointApiProperty.ENDPOINT_ID, endpointInfo.getEndpointId());
        }
    }

    public static Map<EndpointApiProperty, String> buildProperties(EndpointInfo endpointInfo, EndpointStore deviceInfo, ApiConfiguration apiConfiguration, SecureElementPlatform secureElementPlatform, ApplicationProperty[] applicationProperties) {
        // TreeMap keeps keys in enum order, so callers iterating the result see a stable order.
        Map<EndpointApiProperty, String> tmp = new TreeMap<EndpointApiProperty, String>();
        putApplication(apiConfiguration, tmp);
        putPushId(applicationProperties, tmp);
        putDeviceInfo(deviceInfo, tmp);
        putEndpointInfo(endpointInfo, tmp);
        putSecureElement(secureElementPlatform, tmp);
        return tmp;
    }

    private static void putApplication(ApiConfiguration apiConfiguration, Map<EndpointApiProperty, String> target) {
        // The application version entry is taken from the configuration's application description.
        target.put(EndpointApiProperty.APPLICATION_VERSION, apiConfiguration.applicationDescription());
        target.put(EndpointApiProperty.APPLICATION_ID, apiConfiguration.applicationId());
    }

    /**
     * Boolean capabilities are stored as the strings "true" or "false".
     */
    private static void putDeviceInfo(EndpointStore deviceInfo, Map<EndpointApiProperty, String> tmp) {
        tmp.put(EndpointApiProperty.OS_VERSION, deviceInfo.getOsVersion());
        tmp.put(EndpointApiProperty.PUSH_PROVIDER, deviceInfo.getPushProvider());
        tmp.put(EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(deviceInfo.isBleSupported()));
        tmp.put(EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(deviceInfo.isHceSupported()));
        tmp.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(deviceInfo.isNfcEnabled()));
        tmp.put(EndpointApiProperty.OPEN_MOBILE_API, deviceInfo.getOpenMobileApiVersion());
        tmp.put(EndpointApiProperty.DEVICE_MANUFACTURER, deviceInfo.getDeviceManufacturer());
        tmp.put(EndpointApiProperty.DEVICE_MODEL, deviceInfo.getDeviceModel());
        tmp.put(EndpointApiProperty.SIM_OPERATOR, deviceInfo.getSimOperator());
        tmp.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(deviceInfo.isDeviceRooted()));
        tmp.put(EndpointApiProperty.MOBILE_SDK_VERSION, deviceInfo.getSdkVersion());
        tmp.put(EndpointApiProperty.ACCESS_TOKEN, deviceInfo.getAccessToken());
    }
}
