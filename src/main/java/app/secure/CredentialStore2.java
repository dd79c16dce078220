package app.secure;

/**
 * Persistent credential and migration state.
 */
public interface CredentialStore2 {
    boolean isMigrationPending();
    long getMigrationTimestamp();
    void clearMigrationState();
    boolean isMigrated();
    void setMigrating(boolean isMigrating);
    String getEndpointUrl();
    String getEndpointId();
    void setTokenExpiry(long issuedAt);
    String getAccessToken();
    boolean isRegistered();
    void setRefreshToken(String refreshToken);
    String getRefreshToken();
    String getDeviceId();
    boolean isInitialized();
    String getCertificate();
    boolean isActivated();
    void setCredential(String serialNumber, long expirationDate);
    String getCredential();
    String getPublicKey();
    String getPrivateKey();
    long getCredentialTimestamp(String credentialKey);
    boolean isFirstLaunch();
    String getLastError();
    long getLastUpdated();
}
