package com.assaabloy.seos.access.util;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * The wire choices of the credential protocol, in one place; the credential applet speaks the
 * same. All commands are ISO 7816-4 short APDUs with a proprietary class byte.
 *
 * <ul>
 * <li>SELECT (00 A4 04 00, AID) answers CD {encryption id, hash id}, the card's algorithms.</li>
 * <li>SELECT ADF (80 A5 00 00, 06 OID) selects a key; the answer adds 06 OID.</li>
 * <li>GENERAL AUTHENTICATE (80 87 key-number 00): 7C{81 00} returns 7C{81 R.ICC}; then
 * 7C{82 E(R.ICC|K.IFD|R.IFD)|MAC} returns 7C{82 E(R.ICC|R.IFD|K.ICC)|MAC}. After it, commands
 * go with class 8C under secure messaging (85 cryptogram, 97 Le, 8E MAC; answers 85, 99, 8E).
 * A key number the card lacks answers 6A88.</li>
 * <li>GET DATA (80 CB tag): the object's value; 9000 with no data when it is absent.</li>
 * <li>LIST ADF (80 70 00 00): 61{06 OID, 53 metadata} per key.</li>
 * <li>ENABLE / DISABLE ADF (80 72 01|00 00, 06 OID).</li>
 * <li>Personalisation, sent by the key service as plain APDUs: PUT DATA (80 DA tag, value),
 * PUT KEY (80 D8 key-number 00, encryption key | MAC key), CREATE ADF (80 E0 00 00,
 * 06 OID 53 metadata; replaces a key of the same OID), DELETE ADF (80 E4 00 00, 06 OID).</li>
 * <li>File system: CLEAR (80 0E 00 00) and INITIALIZE (80 0F 00 00, parameters).</li>
 * </ul>
 */
public final class SeosConstants {
    /**
     * Class 00 is used only for the ISO SELECT of the applet. Class 80 is for plain proprietary
     * commands, and 8C for commands under secure messaging after authentication.
     */
    public static final byte CLA_ISO = 0x00;
    public static final byte CLA_PLAIN = (byte) 0x80;
    public static final byte CLA_SECURED = (byte) 0x8C;

    public static final byte INS_SELECT = (byte) 0xA4;
    public static final byte INS_SELECT_ADF = (byte) 0xA5;
    public static final byte INS_GENERAL_AUTHENTICATE = (byte) 0x87;
    public static final byte INS_GET_DATA = (byte) 0xCB;
    /**
     * GET RESPONSE is the ISO 7816-4 command that fetches the rest of an answer that did not fit.
     */
    public static final byte INS_GET_RESPONSE = (byte) 0xC0;
    /**
     * The answer holds one 61 entry per key, each with a 06 OID and 53 metadata.
     */
    public static final byte INS_LIST_ADF = 0x70;
    public static final byte INS_ENABLE_DISABLE_ADF = 0x72;
    public static final byte INS_PUT_DATA = (byte) 0xDA;
    public static final byte INS_PUT_KEY = (byte) 0xD8;
    /**
     * A key created with the OID of an existing key replaces that key.
     */
    public static final byte INS_CREATE_ADF = (byte) 0xE0;
    public static final byte INS_DELETE_ADF = (byte) 0xE4;
    public static final byte INS_CLEAR_FILE_SYSTEM = 0x0E;
    public static final byte INS_INITIALIZE_FILE_SYSTEM = 0x0F;

    public static final int TAG_OID = 0x06;
    public static final int TAG_METADATA = 0x53;
    public static final int TAG_ADF_ENTRY = 0x61;
    /**
     * The template wraps the GENERAL AUTHENTICATE data in both directions: 81 for the challenge
     * and 82 for the cryptograms.
     */
    public static final int TAG_AUTHENTICATION_TEMPLATE = 0x7C;
    public static final int TAG_ALGORITHM_INFO = 0xCD;
    /** The endpoint parameters object. */
    public static final int TAG_ENDPOINT_PARAMETERS = 0xFF00;
    /**
     * Two-byte tags are kept as their full number, the form SeosTag and SeosInputStream use.
     */
    public static final int TAG_OTP_VALUE = 0xDF20;
    public static final int TAG_OTP_COUNTER = 0xDF21;

    /** Key number of the keyset every credential has from the start. */
    public static final byte GENESIS_KEY_NUMBER = 0x01;
    /** Key number of the keyset the key service installs for the library. */
    public static final byte ADMIN_KEY_NUMBER = 0x02;

    /**
     * The AIDs are kept as hex strings and converted to bytes on every call.
     */
    private static final String SEOS_APPLET_AID = "F0534F4553010101";
    private static final String SEOS_FILE_SYSTEM_APPLET_AID = "F0534F4553020101";
    /**
     * Each keyset string holds two 16-byte keys as hex: the encryption key first, then the MAC
     * key.
     */
    private static final String GENESIS_KEYS = "47454E45534953204B45592030303031 47454E45534953204D41432030303031";
    private static final String ADMIN_KEYS = "41444D494E204B455920202030303032 41444D494E204D414320202030303032";

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return HexUtils.toBytes(SEOS_APPLET_AID);
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return HexUtils.toBytes(SEOS_FILE_SYSTEM_APPLET_AID);
    }

    /** The genesis keyset: 16 bytes of encryption key, then 16 of MAC key. */
    public static byte[] getGenesisKeys() {
        return HexUtils.toBytes(GENESIS_KEYS);
    }

    /** The admin keyset: 16 bytes of encryption key, then 16 of MAC key. */
    public static byte[] getAdminKeys() {
        return HexUtils.toBytes(ADMIN_KEYS);
    }
}
