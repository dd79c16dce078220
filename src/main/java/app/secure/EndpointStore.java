package app.secure;

/**
 * The endpoint's persistent state (access token, last invitation code, sync times, properties
 * checksum, migration flag) and the device facts reported to the key service.
 */
public interface EndpointStore {
    boolean isDeviceRooted();
    long getPropertiesChecksum();
    void detectRootedDevice();
    boolean isNfcEnabled();
    /**
     * The migration flag is stored state, read back through isMigrationNeeded.
     */
    void setMigrationNeeded(boolean migrationNeeded);
    String getDeviceManufacturer();
    String getPushProvider();
    void setPropertiesChecksum(long checksum);
    String getOsVersion();
    boolean isHceSupported();
    void setLastInvitationCode(String invitationCode);
    String getAccessToken();
    String getDeviceModel();
    boolean isHceEnabled();
    String getSdkVersion();
    boolean isMigrationNeeded();
    /**
     * Sync times are kept per endpoint id; the same id is needed to read one back.
     */
    void setLastSyncTime(String endpointId, long syncTime);
    String getLastInvitationCode();
    String createAccessToken();
    String getOpenMobileApiVersion();
    long getLastSyncTime(String endpointId);
    boolean isBleSupported();
    String getSimOperator();
    long getUptimeMillis();
}
