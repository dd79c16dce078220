package app.secure;

/**
 * A command APDU as the card side reads it.
 */
public interface CommandApdu {
    byte getCla();

    byte getIns();

    byte getP1();

    byte getP2();

    /**
     * DefaultCardConnection builds Lc from getData's length, not from getLc.
     */
    int getLc();

    short getLe();

    byte[] getData();
}
