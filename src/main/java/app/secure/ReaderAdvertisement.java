/*
 * Parses a reader's BLE advertisement bytes into a version, a secure flag, supported opening types
 * and timings. The expected layout is a two-byte little-endian magic, then a header byte whose
 * upper four bits must be 1, then flags, connection timeout, command timeout and an optional
 * wiegand timeout. Any mismatch or parse exception returns the caller's default instead.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.ReaderVersion;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class ReaderAdvertisement {

    private static final byte HEADER_TYPE_MASK = -16;

    public static final short MAGIC = 0x012E;

    public static final int BASE_FLAGS = 0;

    private static final byte FLAG_MASK = (byte) 0x80;
    private static final int HEADER_LENGTH = 4;

    private byte version = 0;

    private boolean secureFlag = false;
    private Set<OpeningType> openingTypes;
    private ReaderTimings timings;

    public ReaderAdvertisement(byte version, int connectionTimeout, int commandTimeout, int wiegandTimeout, boolean secure, Set<OpeningType> openingTypes) {

        this.version = version;
        secureFlag = secure;
        this.openingTypes = openingTypes;
        this.timings = new ReaderTimings(connectionTimeout, commandTimeout, wiegandTimeout);
    }

    private static ReaderAdvertisement parseBody(ByteBuffer body, byte readerVersion) {
        Set<OpeningType> openingTypes = new HashSet<>();
        byte connectionTimeout;
        byte flags = body.get();
        boolean secureFlag = false;

        // The secure flag is set when the 0x80 bit is clear, not when it is set.
        if ((flags & FLAG_MASK) == 0) {
            secureFlag = true;
        }

        for (OpeningType openingType : OpeningType.values()) {
            if ((openingType.supportedBitMask() & flags) > 0) {
                openingTypes.add(openingType);
            }
        }


        connectionTimeout = body.get();
        byte commandTimeout = body.get();
        byte wiegandTimeout;
        // An advertisement with only three body bytes is accepted, and its wiegand timeout becomes
        // 0.
        if (body.hasRemaining()) {
            wiegandTimeout = body.get();
        } else {
            wiegandTimeout = 0;
        }

        // If no opening type bit matches, EnumSet.copyOf receives an empty set and throws; parse
        // catches this and returns the default.
        return new ReaderAdvertisement(readerVersion, connectionTimeout, commandTimeout, wiegandTimeout, secureFlag, EnumSet.copyOf(openingTypes));
    }

    public static ReaderAdvertisement parse(byte[] bytes, ReaderAdvertisement defaultAdvertisement) {

        ReaderAdvertisement advertisement = defaultAdvertisement;

        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // ByteBuffer reads big-endian, so reversing gives little-endian. Bytes 0x2E,0x01 read
            // as 0x2E01 and reverse to 0x012E.
            short magic = Short.reverseBytes(buffer.getShort());
            if (magic == MAGIC) {
                // The byte is sign-extended. Header 0x1A gives 26, masked 16, shifted 1, so it
                // parses. Header 0x9A gives -102, masked -112, and the unsigned shift casts to -7,
                // so it is rejected.
                int headerInt = buffer.get();
                byte header = (byte) ((headerInt & HEADER_TYPE_MASK) >>> 4);
                if (header == 1) {
                    advertisement = parseBody(buffer, header);
                }
            }
        } catch (Exception e) {
            // malformed advertisement: keep the default
        }

        return advertisement;
    }

    public ReaderVersion getReaderVersion() {

        ReaderVersion v;
        // parse only produces version 1, so V0 and V1NA arise only from instances built directly
        // through the constructor.
        if (version == 1) {
            v = ReaderVersion.V1;
        } else if (version == 0) {
            v = ReaderVersion.V0;
        } else {
            v = ReaderVersion.V1NA;
        }
        return v;
    }

    public boolean supportsOpeningType(OpeningType ot) {
        return openingTypes.contains(ot);
    }

    public byte getVersion() {
        return version;
    }

    public ReaderTimings getTimings() {
        return timings;
    }

    public boolean hasSecureFlag() {
        return secureFlag;
    }
}
