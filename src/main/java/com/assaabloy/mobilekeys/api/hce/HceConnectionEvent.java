package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * An NFC reader's session with the credential opened, closed, or had a command refused.
 */
public final class HceConnectionEvent {
    /** Why the credential refused a reader's command. */
    public enum HceConnectionInfoType {
        /** The reader asked for an applet or key the credential does not have. */
        NOT_FOUND,
        /** The reader is not authenticated for the command. */
        SECURITY_STATUS_NOT_SATISFIED,
        WRONG_LENGTH,
        UNKNOWN;

        public static HceConnectionInfoType fromStatusWord(StatusWord statusWord) {
            // A null status word is treated as 0, which matches no case and gives UNKNOWN.
            switch (statusWord == null ? 0 : statusWord.value()) {
                // In ISO 7816-4, 0x6A82 is file or application not found and 0x6A88 is referenced
                // data not found. Both mean NOT_FOUND here.
                case 0x6A82:
                case 0x6A88:
                    return NOT_FOUND;
                case 0x6982:
                    return SECURITY_STATUS_NOT_SATISFIED;
                // In ISO 7816-4, 0x6700 is wrong length.
                case 0x6700:
                    return WRONG_LENGTH;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Package-private: apps see the type only through the listener method it picks.
     */
    enum Type {
        OPENED,
        CLOSED,
        INFO
    }

    private final Type type;
    /**
     * 0 for OPENED and INFO events, which carry no reason.
     */
    private final int reason;
    /**
     * null except for INFO events.
     */
    private final HceConnectionInfoType infoType;

    private HceConnectionEvent(Type type, int reason, HceConnectionInfoType infoType) {
        this.type = type;
        this.reason = reason;
        this.infoType = infoType;
    }

    public static HceConnectionEvent connectionOpened() {
        return new HceConnectionEvent(Type.OPENED, 0, null);
    }

    /** The reader left; the reason is HostApduService's deactivation reason. */
    public static HceConnectionEvent connectionClosed(int reason) {
        return new HceConnectionEvent(Type.CLOSED, reason, null);
    }

    public static HceConnectionEvent connectionInfo(HceConnectionInfoType infoType) {
        return new HceConnectionEvent(Type.INFO, 0, infoType);
    }

    Type getType() {
        return type;
    }

    public int getReason() {
        return reason;
    }

    public HceConnectionInfoType getInfoType() {
        return infoType;
    }
}
