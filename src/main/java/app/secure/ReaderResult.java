/*
 * Wraps a reader response whose first byte is a result code and whose remaining bytes are a
 * payload, and maps the code to an OpeningStatus. For example, {0x01, 0xAA, 0xBB} gives SUCCESS
 * with payload {0xAA, 0xBB}, and {0x02} gives REJECTED with an empty payload.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ReaderResult {

    public static final byte CODE_UNKNOWN = (byte) 0xFF;
    public static final byte CODE_SUCCESS = (byte) 0x01;
    public static final byte CODE_REJECTED = (byte) 0x02;
    public static final byte CODE_ANTI_PASSBACK = (byte) 0x03;
    public static final byte CODE_TIMED_OUT_A = (byte) 0x04;
    public static final byte CODE_TIMED_OUT_C = (byte) 0x05;
    public static final byte CODE_FAILURE = (byte) 0x07;
    public static final byte CODE_TIMED_OUT_B = (byte) 0x06;

    private final byte resultCode;
    private final byte[] payload;
    private final OpeningStatus status;


    public ReaderResult(final byte[] readerResponse) {
        this.resultCode = firstByte(readerResponse);
        this.payload = copyPayload(readerResponse);
        this.status = toOpeningStatus(resultCode);
    }

    /**
     * Payload stays null here, unlike the array constructor, which always yields a non-null array.
     */
    public ReaderResult(final byte resultCode) {
        this.resultCode = resultCode;
        this.payload = null;
        this.status = toOpeningStatus(resultCode);
    }

    private OpeningStatus toOpeningStatus(final byte resultCode) {
        OpeningStatus st;
        switch (resultCode) {
            case CODE_SUCCESS:
                st = OpeningStatus.SUCCESS;
                break;
            case CODE_REJECTED:
                st = OpeningStatus.REJECTED;
                break;
            case CODE_ANTI_PASSBACK:
                st = OpeningStatus.READER_ANTI_PASSBACK;
                break;
            case CODE_TIMED_OUT_A:
            case CODE_TIMED_OUT_B:
            case CODE_TIMED_OUT_C:
                st = OpeningStatus.TIMED_OUT;
                break;
            // CODE_FAILURE, CODE_UNKNOWN and any unlisted code all map to READER_FAILURE.
            default:
                st = OpeningStatus.READER_FAILURE;
        }
        return st;
    }

    private byte[] copyPayload(final byte[] readerResponse) {
        byte[] payload = new byte[0];
        // A null or single-byte response yields an empty array, not null.
        if (readerResponse != null && readerResponse.length > 1) {
            payload = Arrays.copyOfRange(readerResponse, 1, readerResponse.length);
        }
        return payload;
    }

    private byte firstByte(final byte[] readerResponse) {
        // Null or empty input gives CODE_UNKNOWN, which then maps to READER_FAILURE.
        return (readerResponse != null && readerResponse.length > 0) ? readerResponse[0] : CODE_UNKNOWN;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public OpeningStatus getStatus() {
        return status;
    }

    public boolean isTimedOut() {
        // The range 0x04 to 0x06 covers all three timed-out codes. CODE_UNKNOWN is -1 as a signed
        // byte, so it falls outside the range.
        return resultCode <= CODE_TIMED_OUT_B && resultCode >= CODE_TIMED_OUT_A;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "ReaderResultCode, resultCode: " + HexUtils.toHex(resultCode) + ", payload: " + HexUtils.toHex(payload);
    }
}
