/*
 * Contract for a host that installs, personalizes, resets and deletes Java Card applets by AID,
 * routes command APDUs to them, and returns their responses and per-applet status.
 */
package app.secure;

import javacard.framework.AID;
import javacard.framework.Applet;

public interface AppletHost {
    ApduResponse processApdu(CommandApdu command);

    AID installApplet(AID aid, AppletInstaller installer);

    void reset();

    AID extractAid(byte[] parameters, short offset, byte length);

    void setState(byte state);

    void deleteAll();

    Applet getApplet(AID aid);

    ApduResponse processCommand(CommandApdu cmd);

    AID personalize(AID mseAid, AppletInstaller installer, byte[] data, short dataOffset, byte dataLength);

    ApduResponse getStatus(AID aid);
}
