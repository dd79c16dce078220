package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class CryptoParams {

    public static final short HEADER_LENGTH = 0x0020;
    public static final short MAX_VALUE_LIMIT = 32767;
    public static final short LENGTH_LIMIT = 8000;

    public static int stateCounter = 67, stateStep = 1, divisor = 2, stateCheck = 0;

    public static int getResetValue() { return 88; }

    public static int getDivisorValue() {return 2; }

    public static final CryptoParams PRIMARY_PARAMS = new CryptoParams(
        HexUtils.toBytes(StringDecoder.decodeWithIndex("",
                '\u0014', '\u0004')));

    static {
        if ((stateCounter*(stateStep + stateCounter))%getDivisorValue() == 0) {

        } else {
            stateCounter = 53;
            stateCheck = getResetValue();
        }
    }

    public static final CryptoParams SECONDARY_PARAMS = new CryptoParams(
        HexUtils.toBytes(StringDecoder.decodeWithIndex("",
                '\u0094', '\u0001')));

    public static final CryptoParams TERTIARY_PARAMS = new CryptoParams(
        HexUtils.toBytes(StringDecoder.decodeWithIndex("",
                '=', '\u0002')));

    private static final byte[] PREFIX_BYTES = HexUtils.toBytes(StringDecoder.decodeWithIndex("", 'ñ', '\u0003'));
    private static final byte[] FULL_PREFIX = Arrays.concatenate(
            PREFIX_BYTES,
            ByteUtils.shortToByteArray(LENGTH_LIMIT),
            HexUtils.toBytes(StringDecoder.decodeWithIndex("", 'r', '\u0001')));
    private static final byte[] SUFFIX_BYTES = Arrays.concatenate(
            HexUtils.toBytes(StringDecoder.decodeByTable("", 'g', '\\', '\u0003')),
            ByteUtils.shortToByteArray(HEADER_LENGTH));

    private final byte[] data;

    public CryptoParams(byte[] data) {
        this.data = ArrayUtils.copy(data);
    }

    public static CryptoParams getTertiaryParams() {
        CryptoParams p =  TERTIARY_PARAMS;

        if ((stateCounter*(stateStep + stateCounter))%divisor == 0) {

        } else {
            stateCounter = getResetValue();
            stateStep = getResetValue();
        }

        return p;
    }

    public byte[] getData() {
        if (((stateCounter + stateStep)*stateCounter)%divisor != stateCheck) {
            stateCounter = 96;
            stateCheck = getResetValue();
        }

        return ArrayUtils.copy(data);
    }

    public byte[] getEncoded(boolean extendedLengths) {
        if (((stateCounter + stateStep)*stateCounter)%divisor != stateCheck) {
            stateCounter = getResetValue();
            stateCheck = getResetValue();
        }

        if (extendedLengths) {
            return FULL_PREFIX;
        } else {
            return Arrays.concatenate(PREFIX_BYTES, getData());
        }
    }

    public byte[] getSuffix() {
        byte[] suffixCopy = ArrayUtils.copy(SUFFIX_BYTES);

        if (((stateCounter + stateStep)*stateCounter)%divisor != stateCheck) {
            stateCounter = getResetValue();
            stateCheck = 54;
        }
        return suffixCopy;
    }
}
