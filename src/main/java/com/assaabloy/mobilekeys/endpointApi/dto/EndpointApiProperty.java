package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The names of the properties sent to the key service; on the wire each is its constant's name.
 */
public enum EndpointApiProperty {
    /**
     * Renaming a constant renames the property sent, because the wire name is the constant's name.
     */
    PUSH_ID,
    SECURE_ELEMENT_TYPE,
    SSD_DIVERSIFICATION_DATA,
    SECURE_ELEMENT_ISSUER_ID,
    HASH_ALG,
    ENC_ALG,
    FILE_SYSTEM_SIZE,
    SEOS_VERSION,
    TOOLS_VERSION,
    FILE_SYSTEM_VERSION,
    SNMP_BUFFER_SIZE,
    SNMP_ENGINE_ID,
    SNMP_USERNAME,
    ENDPOINT_ID,
    APPLICATION_VERSION,
    APPLICATION_ID,
    OS_VERSION,
    PUSH_PROVIDER,
    BLE_CAPABILITY,
    HCE_CAPABILITY,
    NFC_CAPABILITY,
    OPEN_MOBILE_API,
    DEVICE_MANUFACTURER,
    DEVICE_MODEL,
    SIM_OPERATOR,
    ROOT_DETECTED,
    MOBILE_SDK_VERSION,
    ACCESS_TOKEN
}
