/*
 * Keeps endpoint settings in one private SharedPreferences file and answers device questions from
 * Build, system services and the package manager. The constructor first folds two legacy
 * single-key files into that file, then runs root detection. The root result lives in the static
 * RootedDeviceFlag, so all instances share it. Every write goes through commit(), which blocks
 * until the file is saved and whose result is ignored. Sync times are stored per lock under keys
 * made by lastSyncKey.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.internal.util.SdkVersion;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.io.File;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyStore implements EndpointStore {
    /**
     * This is the name of a legacy preferences file, not a key. It is read during migration and
     * then deleted as propertiesChecksum.xml.
     */
    public static final String PROPERTIES_CHECKSUM = "propertiesChecksum";

    public static final String LAST_SYNC_TIME = "lastSyncTime";
    /**
     * getPushProvider always returns this value.
     */
    public static final String GCM_TRANSPORT = "GCM";
    /**
     * This is the main preferences file name. getPreferences and the static getPreferencesFor both
     * open it, so both see the same values.
     */
    public static final String MOBILE_KEYS_PROPERTIES = "mobileKeysProperties";
    private static final String MIGRATION_NEEDED = "migrationNeeded";
    /**
     * This is a legacy file name, handled like PROPERTIES_CHECKSUM: read once, cleared and
     * deleted.
     */
    public static final String PROPERTIES_USES_HCE = "propertiesUsesHce";

    public static final String LAST_INVITATION_CODE = "lastInvitationCode";

    public static final String USES_HCE = "usesHce";
    /**
     * getOpenMobileApiVersion returns this when the package is missing. getSimOperator returns it
     * when the name is null or empty.
     */
    public static final String UNKNOWN_VALUE = "UNKNOWN";

    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String CHECKSUM = "checksum";

    private final Context context;
    private static final Logger LOG = LoggerFactory.getLogger(PropertyStore.class);
    /**
     * The flag is static, so it is shared across instances. The constructor migrates legacy files
     * only while it is false.
     */
    private static boolean initialized = false;
    /**
     * Captured once per instance; getUptimeMillis measures from here, so it restarts at zero for
     * every new PropertyStore.
     */
    private long creationTime = System.currentTimeMillis();

    public PropertyStore(Context context) {
        this.context = context;

        // Legacy files are folded into the main file before detectRootedDevice runs, so later
        // reads already see the moved values.
        if (!initialized) {
            migrateLegacyPreferences();
        }

        detectRootedDevice();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(MOBILE_KEYS_PROPERTIES, Context.MODE_PRIVATE);
    }

    /**
     * The lock id is joined to a fixed suffix, so "door1" gives "door1_lastSyncTime". A null id
     * gives "null_lastSyncTime" through string concatenation.
     */
    private String lastSyncKey(String lockIdentifier) {
        return lockIdentifier + "_" + LAST_SYNC_TIME;
    }

    /**
     * Each legacy file is handled only if it holds its key, so the fallback defaults false and -1
     * are never copied. The value is committed to the main file before the source is cleared and
     * deleted, so it is never left in neither place.
     */
    private void migrateLegacyPreferences() {
        if (context.getSharedPreferences(PROPERTIES_USES_HCE, Context.MODE_PRIVATE).contains(USES_HCE)) {
            getPreferences().edit().putBoolean(USES_HCE, context.getSharedPreferences(PROPERTIES_USES_HCE, Context.MODE_PRIVATE).getBoolean(USES_HCE, false)).commit();
            context.getSharedPreferences(PROPERTIES_USES_HCE, Context.MODE_PRIVATE).edit().clear().commit();
            deleteLegacyPreferenceFile(PROPERTIES_USES_HCE);
        }

        if (context.getSharedPreferences(PROPERTIES_CHECKSUM, Context.MODE_PRIVATE).contains(CHECKSUM)) {
            getPreferences().edit().putLong(CHECKSUM, context.getSharedPreferences(PROPERTIES_CHECKSUM, Context.MODE_PRIVATE).getLong(CHECKSUM, -1)).commit();
            context.getSharedPreferences(PROPERTIES_CHECKSUM, Context.MODE_PRIVATE).edit().clear().commit();
            deleteLegacyPreferenceFile(PROPERTIES_CHECKSUM);
        }
    }

    /**
     * The path is the parent of the files directory plus shared_prefs. For a files directory
     * /x/files, that gives /x/shared_prefs/<name>.xml. A missing file is skipped, and a failed
     * delete is only logged.
     */
    private void deleteLegacyPreferenceFile(String name) {
        String dir = context.getFilesDir().getParent() + File.separator + "shared_prefs";
        File f = new File(dir, name + ".xml");
        if (f.exists()) {
            if (!f.delete()) {
                LOG.info("Failed to delete preference file: {}", f.getAbsolutePath());
            }
        }
    }

    /**
     * This static variant gives callers without an instance the same file that getPreferences
     * uses.
     */
    public static SharedPreferences getPreferencesFor(Context context) {
        return context.getSharedPreferences(MOBILE_KEYS_PROPERTIES, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isDeviceRooted() {
        // Reads RootedDeviceFlag.rooted, not this class's own static field.
        return RootedDeviceFlag.rooted;
    }

    @Override
    public long getPropertiesChecksum() {
        return getPreferences().getLong(CHECKSUM, -1);
    }

    @Override
    public void detectRootedDevice() {
        // Once the shared flag is set, the detector is not run again. Nothing here clears the
        // flag.
        if (!RootedDeviceFlag.rooted && RootDetector.isDeviceRooted(context)) {
            RootedDeviceFlag.markRooted();
        }
    }

    @Override
    public boolean isNfcEnabled() {
        // Returns false if there is no NFC manager, no default adapter, or the adapter is switched
        // off.
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        if (manager != null) {
            NfcAdapter adapter = manager.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }
        return false;
    }

    @Override
    public void setMigrationNeeded(boolean migrationNeeded) {
        getPreferences().edit().putBoolean(MIGRATION_NEEDED, migrationNeeded).commit();
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getPushProvider() {
        return GCM_TRANSPORT;
    }

    @Override
    public void setPropertiesChecksum(long checksum) {
        // Shares the CHECKSUM key with the migrated legacy checksum; an absent key reads back as
        // -1.
        getPreferences().edit().putLong(CHECKSUM, checksum).commit();
    }

    @Override
    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    public boolean isHceSupported() {
        // This checks only for the hardware feature. isHceEnabled separately checks whether the
        // HceService component is turned on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    @Override
    public void setLastInvitationCode(String invitationCode) {
        getPreferences().edit().putString(LAST_INVITATION_CODE, invitationCode).commit();
    }

    @Override
    public String getAccessToken() {
        // Returns the value createAccessToken last stored, or null before its first call.
        return getPreferences().getString(ACCESS_TOKEN, null);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public boolean isHceEnabled() {
        return AndroidComponentUtil.isComponentEnabled(context, HceService.class);
    }

    @Override
    public String getSdkVersion() {
        return SdkVersion.getApiVersion();
    }

    @Override
    public boolean isMigrationNeeded() {
        // Written by setMigrationNeeded; false until then.
        return getPreferences().getBoolean(MIGRATION_NEEDED, false);
    }

    @Override
    public void setLastSyncTime(String lockIdentifier, long syncTime) {
        // Each lock gets its own key, so writing one lock's time leaves the others unchanged.
        getPreferences().edit().putLong(lastSyncKey(lockIdentifier), syncTime).commit();
    }

    @Override
    public String getLastInvitationCode() {
        return getPreferences().getString(LAST_INVITATION_CODE, null);
    }

    @Override
    public String createAccessToken() {
        // A new random UUID replaces any earlier token on every call. Callers holding the old
        // value will no longer match getAccessToken.
        String token = UUID.randomUUID().toString();
        getPreferences().edit().putString(ACCESS_TOKEN, token).commit();
        return token;
    }

    @Override
    public String getOpenMobileApiVersion() {
        String version = UNKNOWN_VALUE;
        try {
            // Looks up the installed package's versionName. A NameNotFoundException leaves
            // UNKNOWN_VALUE in place.
            version = context.getPackageManager().getPackageInfo("org.simalliance.openmobileapi.service", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // SE service not installed
        }
        return version;
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public long getLastSyncTime(String lockIdentifier) {
        // Returns -1 for a lock that setLastSyncTime has never written.
        return getPreferences().getLong(lastSyncKey(lockIdentifier), -1);
    }

    @Override
    public boolean isBleSupported() {
        return BleSupportHelper.supportsBle(context);
    }

    @Override
    public String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperatorName();
        // Null and empty operator names are both reported as UNKNOWN_VALUE.
        return operator == null || operator.isEmpty() ? UNKNOWN_VALUE : operator;
    }

    @Override
    public long getUptimeMillis() {
        // This uses wall-clock time, so changing the system clock moves the result and can even
        // make it negative.
        return System.currentTimeMillis() - creationTime;
    }
}
