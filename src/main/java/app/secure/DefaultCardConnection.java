package app.secure;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.ISO7816;

/**
 * The emulated card as an applet host: installs applets from Java Card install buffers, selects
 * them and passes APDUs to them, all through CardRuntime on this connection's own card.
 */
public class DefaultCardConnection implements AppletHost {
    /** The card this connection's applets live on. */
    private final CardRuntime.Card card = new CardRuntime.Card();
    /** The P2 of the SELECT commands getStatus sends. */
    private byte selectP2;

    /**
     * Case 1 (header only) without data, case 3 with it; Le is never sent. Lc is one byte, so data
     * is taken to be at most 255 bytes: 3 data bytes give 8.
     */
    private static byte[] toBytes(CommandApdu command) {
        byte[] data = command.getData();
        byte[] apdu = new byte[data.length == 0 ? 4 : 5 + data.length];
        apdu[ISO7816.OFFSET_CLA] = command.getCla();
        apdu[ISO7816.OFFSET_INS] = command.getIns();
        apdu[ISO7816.OFFSET_P1] = command.getP1();
        apdu[ISO7816.OFFSET_P2] = command.getP2();
        if (data.length > 0) {
            apdu[ISO7816.OFFSET_LC] = (byte) data.length;
            System.arraycopy(data, 0, apdu, ISO7816.OFFSET_CDATA, data.length);
        }
        return apdu;
    }

    /** A SELECT by AID selects the named applet; any other command goes to the selected one. */
    @Override
    public ApduResponse processApdu(CommandApdu command) {
        // The command's P2 and CLA are not used: getStatus sends selectP2.
        if (command.getIns() == ISO7816.INS_SELECT && command.getP1() == 0x04) {
            byte[] aid = command.getData();
            return getStatus(new AID(aid, (short) 0, (byte) aid.length));
        }
        return processCommand(command);
    }

    @Override
    public AID installApplet(AID aid, AppletInstaller installer) {
        // Installs with no applet data.
        return personalize(aid, installer, new byte[0], (short) 0, (byte) 0);
    }

    @Override
    public void reset() {
        CardRuntime.on(card, () -> {
            CardRuntime.reset();
            return null;
        });
    }

    @Override
    public AID extractAid(byte[] parameters, short offset, byte length) {
        return new AID(parameters, offset, length);
    }

    @Override
    public void setState(byte state) {
        // Kept as the P2 of later SELECTs.
        selectP2 = state;
    }

    /** Clears all transient memory: the card's state is in its applets' persistent objects. */
    @Override
    public void deleteAll() {
        // Installed applets stay; only transient memory and the selection go.
        reset();
    }

    @Override
    public Applet getApplet(AID aid) {
        return CardRuntime.on(card, () -> CardRuntime.getApplet(aid));
    }

    @Override
    public ApduResponse processCommand(CommandApdu command) {
        return new BytesWrapper(CardRuntime.on(card, () -> CardRuntime.process(toBytes(command))));
    }

    /**
     * Builds the install buffer (AID, one byte of control info, the applet data) and hands it to
     * the installer, which runs the applet's install as (buffer, offset 0, length).
     */
    @Override
    public AID personalize(AID aid, AppletInstaller installer, byte[] data, short dataOffset, byte dataLength) {
        byte[] aidBytes = new byte[16];
        byte aidLength = aid.getBytes(aidBytes, (short) 0);
        // Layout: AID length, AID, control length 1, a control byte of 0, data length, data; an
        // 8-byte AID with 10 data bytes gives 22.
        byte[] buffer = new byte[aidLength + 4 + dataLength];
        buffer[0] = aidLength;
        System.arraycopy(aidBytes, 0, buffer, 1, aidLength);
        buffer[aidLength + 1] = 1;
        buffer[aidLength + 3] = dataLength;
        System.arraycopy(data, dataOffset, buffer, aidLength + 4, dataLength);
        // CardRuntime.install takes the AID from the buffer for as long as the installer runs.
        return CardRuntime.on(card, () -> CardRuntime.install(buffer,
                () -> installer.install(buffer, (short) 0, (byte) buffer.length)));
    }

    @Override
    public ApduResponse getStatus(AID aid) {
        return new BytesWrapper(CardRuntime.on(card, () -> CardRuntime.select(aid, selectP2)));
    }
}
