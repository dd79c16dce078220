/*
 * Builds the command APDUs sent outside a session (SELECT by name, GET RESPONSE and two
 * file-system commands), all through ApduCommand's length checks.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.util.SeosConstants;

/**
 * The plain commands the library sends outside a session.
 */
public final class SeosApduFactory {
    private SeosApduFactory() {
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        return ApduCommand.of(SeosConstants.CLA_ISO, SeosConstants.INS_SELECT, (byte) 0x04, (byte) 0x00, aid);
    }

    /** Fetches the rest of an answer that ended in 61xx. */
    public static ApduCommand getResponseCommand(StatusWord status) {
        // The byte cast keeps the status word's low byte, SW2, as the Le: for 6110 the command
        // ends in Le 10. With exactly five bytes, parse reads that byte as Le and leaves data
        // empty.
        return ApduCommand.parse(new byte[]{SeosConstants.CLA_ISO, SeosConstants.INS_GET_RESPONSE, 0, 0, (byte) status.value()});
    }

    public static ApduCommand clearFileSystemCommand() {
        return ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_CLEAR_FILE_SYSTEM, (byte) 0, (byte) 0, new byte[0]);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] parameters) {
        return ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_INITIALIZE_FILE_SYSTEM, (byte) 0, (byte) 0, parameters);
    }
}
