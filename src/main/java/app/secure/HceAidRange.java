package app.secure;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

/**
 * The AIDs an NFC reader may select to reach the credential: the credential applet's AID with
 * any last byte.
 */
public final class HceAidRange {
    /**
     * The applet AID minus its last byte, computed once when the class loads.
     */
    private static final byte[] PREFIX = Arrays.copyOf(SeosConstants.getSeosAppletAid(), SeosConstants.getSeosAppletAid().length - 1);

    private HceAidRange() {
    }

    public static boolean isInRange(byte[] aid) {
        // The length must be exactly one more than the prefix, so both the bare prefix and longer
        // AIDs are rejected.
        return aid.length == PREFIX.length + 1 && Arrays.equals(Arrays.copyOf(aid, PREFIX.length), PREFIX);
    }

    /** The answer to the reader's SELECT: an FCI template naming the selected AID, then 9000. */
    public static ApduResult successResponse(byte[] aid) {
        // Tag 0x84 holds the AID and is wrapped in tag 0x6F; the status 9000 follows the template.
        byte[] name = new FluentOutputStream().write((byte) 0x84).writeLength(aid.length).write(aid).toByteArray();
        return new ApduResult(new FluentOutputStream().write((byte) 0x6F).writeLength(name.length).write(name)
                .write(HexUtils.toBytes("9000")).toByteArray());
    }
}
