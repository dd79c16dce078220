/*
 * Holds a scanned reader's UUID, name and advertisement.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.ReaderVersion;

import java.util.UUID;

public class ReaderInfo {
    private UUID uuid;
    private ReaderAdvertisement advertisement;
    private final String name;

    public ReaderInfo(UUID uuid, ReaderAdvertisement advertisement, String name) {
        this.uuid = uuid;
        this.advertisement = advertisement;
        this.name = name;
    }

    /**
     * Version and timings are read from the advertisement on each call rather than stored, so a
     * null advertisement makes both getters throw NullPointerException.
     */
    public ReaderVersion getVersion() {
        return advertisement.getReaderVersion();
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public ReaderAdvertisement getAdvertisement() {
        return advertisement;
    }

    public ReaderTimings getConnectionParams() {
        return advertisement.getTimings();
    }
}
