/*
 * Holds the byte offsets of a command APDU's header fields and data, the class and instruction of
 * SELECT, and the status words an applet ends with.
 */
package javacard.framework;

/**
 * ISO 7816-4 offsets, instructions and status words.
 */
public interface ISO7816 {
    byte OFFSET_CLA = 0;
    byte OFFSET_INS = 1;
    byte OFFSET_P1 = 2;
    byte OFFSET_P2 = 3;
    byte OFFSET_LC = 4;
    /**
     * Data starts after the four header bytes and the Lc byte: 4 + 1 = 5.
     */
    byte OFFSET_CDATA = 5;

    byte CLA_ISO7816 = 0x00;
    byte INS_SELECT = (byte) 0xA4;

    /**
     * 0x9000 is above Short.MAX_VALUE, so it needs the cast and is negative as a short.
     */
    short SW_NO_ERROR = (short) 0x9000;
    short SW_BYTES_REMAINING_00 = 0x6100;
    short SW_WRONG_LENGTH = 0x6700;
    short SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
    short SW_DATA_INVALID = 0x6984;
    short SW_CONDITIONS_NOT_SATISFIED = 0x6985;
    short SW_APPLET_SELECT_FAILED = 0x6999;
    short SW_WRONG_DATA = 0x6A80;
    short SW_FUNC_NOT_SUPPORTED = 0x6A81;
    short SW_FILE_NOT_FOUND = 0x6A82;
    short SW_RECORD_NOT_FOUND = 0x6A83;
    short SW_FILE_FULL = 0x6A84;
    short SW_INCORRECT_P1P2 = 0x6A86;
    short SW_WRONG_P1P2 = 0x6B00;
    short SW_INS_NOT_SUPPORTED = 0x6D00;
    short SW_CLA_NOT_SUPPORTED = 0x6E00;
    short SW_UNKNOWN = 0x6F00;
}
