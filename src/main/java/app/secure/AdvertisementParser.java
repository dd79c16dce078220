/*
 * Turns raw BLE advertisement bytes into a ReaderInfo holding a service UUID, a device name and
 * per-reader settings. The constructor first builds a table of ReaderAdvertisement entries from
 * vendor data, keyed by reader id. parseAdvertisement then walks the advertisement's tagged
 * records with CommandInputStream. For manufacturer data it calls parseReaderInfo, which uses the
 * record's leading reader id to pick the table entry that serves as the parsing fallback. Any
 * failure keeps whatever was parsed so far, and fields never seen stay at the static defaults.
 */
package app.secure;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Parses the ble advertisement data from the lock and returns the identified values.
 * All data is parsed, and a default value is returned if it is not found or cannot be parsed.
 */
public class AdvertisementParser {

    private static final byte TAG_COMPLETE_NAME = (byte) 0x09;
    private static final byte TAG_SHORT_NAME = (byte) 0x08;
    private static final byte TAG_SERVICE_UUID = (byte) 0x07;
    private static final byte TAG_MANUFACTURER_DATA = (byte) 0xFF;

    private static final byte DEFAULT_COMMAND_TIMEOUT = (byte) -65; // 0xBF: 0b10111111
    private static final byte DEFAULT_WIEGAND_TIMEOUT = (byte) -50;
    private static final byte DEFAULT_CONNECTION_TIMEOUT = (byte) -40;

    private static final Logger LOG = LoggerFactory.getLogger(AdvertisementParser.class);

    /**
     * Fallback used whenever a reader entry, a reader id lookup or a manufacturer record is
     * missing or fails to parse; it carries the three default timeouts and an empty set.
     */
    public static final ReaderAdvertisement DEFAULT_READER_INFO =
            new ReaderAdvertisement((byte) 0xFF, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_COMMAND_TIMEOUT, DEFAULT_WIEGAND_TIMEOUT, false, Collections.emptySet());

    public static final UUID DEFAULT_SERVICE_UUID = UUID.fromString("ff29052e-75b8-40cb-b41c-2404a5a31a53");

    /**
     * Reader advertisements keyed by reader id. Key MAGIC (302) always starts out mapped to
     * DEFAULT_READER_INFO.
     */
    public SparseArray<ReaderAdvertisement> readers = new SparseArray<>();

    /**
     * Each vendor entry is parsed against DEFAULT_READER_INFO, never against another entry.
     * SparseArray.append on a key not larger than the last one falls back to put, so an entry
     * keyed MAGIC in data replaces the default placed first.
     */
    public AdvertisementParser(SparseArray<byte[]> data) {
        // Add default reader info as well
        readers.append(ReaderAdvertisement.MAGIC, DEFAULT_READER_INFO);

        for (int i = 0; i < data.size(); i++) {
            int reader = data.keyAt(i);
            byte[] vendorData = data.valueAt(i);
            ReaderAdvertisement info = ReaderAdvertisement.parse(vendorData, DEFAULT_READER_INFO);
            readers.append(reader, info);
        }
    }

    /**
     * Reads 16 bytes as two little-endian longs, with the first eight bytes giving the low half,
     * so the byte order is fully reversed relative to the UUID's text form. Callers check that the
     * length is exactly 16, because a shorter array would throw BufferUnderflowException.
     */
    private static UUID parseUuid(byte[] data) {
        final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        final long lsb = buffer.getLong();
        final long msb = buffer.getLong();
        return new UUID(msb, lsb);
    }

    /**
     * Extracts only service uuid from advertisement
     */
    static public UUID extractServiceUuid(byte[] value) {
        UUID serviceUuid = DEFAULT_SERVICE_UUID;
        try {
            final CommandInputStream reader = new CommandInputStream(value);
            // A null object ends the walk. If several service UUID records appear, the last one of
            // exactly 16 bytes wins, and records of other lengths are skipped.
            while (true) {
                final Advertisement advertisement = reader.readObject();
                if (advertisement == null) {
                    break;
                }
                switch (advertisement.getTag()) {
                    case TAG_SERVICE_UUID:
                        if (advertisement.getValue().length == 16) {
                            serviceUuid = parseUuid(advertisement.getValue());
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any parse error returns the UUID found before it, or the default if none was found.
            LOG.warn("Failed to parse advertisement package");
        }
        return serviceUuid;
    }

    /**
     * Decodes with the platform default charset and keeps every byte, including any trailing
     * padding, as characters.
     */
    public static String decodeName(byte[] value) {
        return new String(value);
    }

    public ReaderAdvertisement parseReaderInfo(byte[] vendorData) {
        ReaderAdvertisement result;
        try {
            // The first two bytes form a little-endian reader id: bytes 0x05 0x00 read as 0x0500
            // and reverse to 5. Fewer than two bytes throws BufferUnderflowException, which is
            // caught below and yields the default.
            Short reader = Short.reverseBytes(ByteBuffer.wrap(vendorData).getShort());
            // An id with no entry in readers falls back to DEFAULT_READER_INFO as the base for
            // parsing.
            result = ReaderAdvertisement.parse(vendorData, readers.get(reader, DEFAULT_READER_INFO));
        } catch (RuntimeException e) {
            result = DEFAULT_READER_INFO;
        }
        return result;
    }

    /**
     * Parse advertisement package and extract bluetooth and reader parameters
     *
     * @param value - raw advertisement package
     * @return reader parameters
     */
    public ReaderInfo parseAdvertisement(byte[] value) {
        UUID serviceUuid = DEFAULT_SERVICE_UUID;
        ReaderAdvertisement readerAdvertisement = DEFAULT_READER_INFO;
        String name = "";
        try {
            final CommandInputStream reader = new CommandInputStream(value);
            while (true) {
                final Advertisement advertisement = reader.readObject();
                if (advertisement == null) {
                    break;
                }
                switch (advertisement.getTag()) {
                    case TAG_SERVICE_UUID:
                        if (advertisement.getValue().length == 16) {
                            serviceUuid = parseUuid(advertisement.getValue());
                        }
                        break;
                    // Complete and shortened names share one field, so whichever record comes last
                    // is kept.
                    case TAG_COMPLETE_NAME:
                    case TAG_SHORT_NAME:
                        name = decodeName(advertisement.getValue());
                        break;
                    case TAG_MANUFACTURER_DATA:
                        // If several manufacturer records appear, only the last one's reader info
                        // survives.
                        readerAdvertisement = parseReaderInfo(advertisement.getValue());
                        break;
                }
            }
        } catch (Exception e) {
            LOG.warn("Failed to parse advertisement package");
        }
        return new ReaderInfo(serviceUuid, readerAdvertisement, name);
    }

}
