package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a door's NFC reader: held to the phone, it sends its APDUs to the phone's card
 * emulation service and lets the door open when the credential holds the door's key.
 */
public class NfcReader {
    private final HostApduService phone;
    private final List<ApduResult> answers = new ArrayList<>();

    public NfcReader(HostApduService phone) {
        this.phone = phone;
    }

    private ApduResult send(ApduCommand command) {
        ApduResult answer = new ApduResult(phone.processCommandApdu(command.toBytes(), null));
        answers.add(answer);
        return answer;
    }

    /** One tap: select the credential, then the door's key; true when both are answered 9000. */
    public boolean tap(Oid doorKey) {
        answers.clear();
        try {
            return send(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())).isValidStatus()
                    && send(ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_SELECT_ADF, (byte) 0, (byte) 0,
                    Commands.oidObject(doorKey))).isValidStatus();
        } finally {
            phone.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        }
    }

    /** The phone's answers in the last tap. */
    public List<ApduResult> getAnswers() {
        return answers;
    }
}
