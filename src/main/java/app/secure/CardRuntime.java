/*
 * Emulates a Java Card runtime inside one process, with static methods that JCSystem and Applet
 * call on the applet side. All state lives in a Card object, and the static card field points to
 * the card that calls act on. The host side uses on() to point that field at its own card while a
 * call runs. install sets an AID that register then picks up, select builds and runs a SELECT
 * command, and process runs an APDU on the selected applet and appends the status word. Every
 * method that touches card state is synchronized on the class.
 */
package app.secure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.SystemException;
import javacard.framework.TransactionException;
import javacard.framework.Util;

/**
 * The card's runtime, for JCSystem and Applet: installed card.applets by AID, the card.selected one,
 * transient arrays and transactions. One card per process; the host side (DefaultCardConnection)
 * installs, selects and sends APDUs through it.
 */
public final class CardRuntime {
    /** One card's state: its card.applets, the card.selected one, transient arrays and transaction. */
    public static final class Card {
        /**
         * Keyed by the string form of the AID bytes, because byte arrays compare by identity;
         * insertion order is kept.
         */
        private final Map<String, Applet> applets = new LinkedHashMap<>();
        /**
         * The reverse map, from each registered applet to its AID object.
         */
        private final Map<Applet, AID> aids = new LinkedHashMap<>();
        /**
         * Each entry holds {array, Byte event}, where the event is CLEAR_ON_RESET or
         * CLEAR_ON_DESELECT.
         */
        private final List<Object[]> transientArrays = new ArrayList<>();
        /**
         * Non-null only while install runs; register(Applet) reads it.
         */
        private AID installingAid;
        private Applet selected;
        /**
         * True only while select runs the SELECT command through process, so selectingApplet
         * answers true only then.
         */
        private boolean selecting;
        /**
         * Either 0 or 1, because beginTransaction refuses to nest.
         */
        private short transactionDepth;
    }

    /** The card the runtime's calls act on. */
    private static Card card = new Card();

    private CardRuntime() {
    }

    /**
     * Turns AID bytes into a map key by value; for example, bytes A0 00 become "[-96, 0]".
     */
    private static String key(byte[] buffer, short offset, byte length) {
        return Arrays.toString(Arrays.copyOfRange(buffer, offset, offset + length));
    }

    private static String key(AID aid) {
        byte[] bytes = new byte[16];
        // An AID holds at most 16 bytes, and getBytes returns how many it wrote.
        return key(bytes, (short) 0, aid.getBytes(bytes, (short) 0));
    }

    private static short freeMemory() {
        // Runtime reports free memory as a long, so it is capped to fit a short; 200 MB becomes
        // 32767.
        return (short) Math.min(Short.MAX_VALUE, Runtime.getRuntime().freeMemory());
    }

    // Host side.

    /** Runs the host's call on the card: every runtime call it leads to acts on that card. */
    public static synchronized <T> T on(Card target, java.util.function.Supplier<T> call) {
        // Restoring the previous card in finally means nested calls and failing calls leave the
        // card pointer as it was, and the class lock is reentrant, so nesting works.
        Card previous = card;
        card = target;
        try {
            return call.get();
        } finally {
            card = previous;
        }
    }

    /**
     * Runs an applet's install(bArray, bOffset, bLength) on a Java Card install buffer: AID length
     * and AID, control info length and bytes, applet data length and bytes.
     */
    public static synchronized AID install(byte[] installBuffer, Runnable install) {
        // Byte 0 of the buffer is the AID length and the AID starts at offset 1.
        card.installingAid = new AID(installBuffer, (short) 1, installBuffer[0]);
        try {
            install.run();
            // The applet's install is expected to call register, which files it under this AID.
            return card.installingAid;
        } finally {
            // Cleared even on failure, so register(Applet) outside an install throws ILLEGAL_AID.
            card.installingAid = null;
        }
    }

    public static synchronized Applet getApplet(AID aid) {
        return card.applets.get(key(aid));
    }

    /** SELECT by AID: the applet's answer to the SELECT command, or 6A82 when none is there. */
    public static synchronized byte[] select(AID aid, byte p2) {
        Applet applet = getApplet(aid);
        if (applet == null) {
            return new byte[]{0x6A, (byte) 0x82};
        }
        // The current applet is deselected before the new one is asked, so it stays deselected
        // even if the new select then fails with 6999.
        deselect();
        if (!applet.select()) {
            return new byte[]{0x69, (byte) 0x99};
        }
        card.selected = applet;
        byte[] aidBytes = new byte[16];
        byte length = aid.getBytes(aidBytes, (short) 0);
        // The CLA stays 0 from array initialisation; for example, a 7-byte AID gives a 12-byte
        // command A4 04 P2 07 followed by the AID.
        byte[] command = new byte[5 + length];
        command[ISO7816.OFFSET_INS] = ISO7816.INS_SELECT;
        command[ISO7816.OFFSET_P1] = 0x04;
        command[ISO7816.OFFSET_P2] = p2;
        command[ISO7816.OFFSET_LC] = length;
        System.arraycopy(aidBytes, 0, command, 5, length);
        card.selecting = true;
        try {
            return process(command);
        } finally {
            card.selecting = false;
        }
    }

    /** An APDU to the card.selected applet: what it sent, then the status word. */
    public static synchronized byte[] process(byte[] command) {
        if (card.selected == null) {
            return new byte[]{0x6A, (byte) 0x82};
        }
        APDU apdu = APDU.forCommand(command);
        short sw = ISO7816.SW_NO_ERROR;
        try {
            // An ISOException's reason becomes the status word, and any other runtime exception
            // gives SW_UNKNOWN; the data sent before the exception is still returned.
            card.selected.process(apdu);
        } catch (ISOException e) {
            sw = e.getReason();
        } catch (RuntimeException e) {
            sw = ISO7816.SW_UNKNOWN;
        }
        byte[] data = apdu.getResponse();
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        // Appends the status word big-endian after the data; for example, two data bytes and 9000
        // give four bytes ending 90 00.
        Util.setShort(answer, (short) data.length, sw);
        return answer;
    }

    /** A card reset: deselects the applet, ends any transaction and clears transient arrays. */
    public static synchronized void reset() {
        // Deselecting first clears the CLEAR_ON_DESELECT arrays, and then the CLEAR_ON_RESET
        // arrays are cleared.
        deselect();
        eraseTransientArray(JCSystem.CLEAR_ON_RESET);
        card.transactionDepth = 0;
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods that already hold the
     * class lock.
     */
    private static void deselect() {
        if (card.selected != null) {
            card.selected.deselect();
            card.selected = null;
            eraseTransientArray(JCSystem.CLEAR_ON_DESELECT);
        }
    }

    // Applet side, for JCSystem and Applet.

    public static synchronized void register(Applet applet) {
        if (card.installingAid == null) {
            SystemException.throwIt(SystemException.ILLEGAL_AID);
        }
        // A second registration under the same AID replaces the applet that lookups by that AID
        // find.
        card.applets.put(key(card.installingAid), applet);
        card.aids.put(applet, card.installingAid);
    }

    /**
     * Takes the AID from the caller's bytes, so it works outside install too.
     */
    public static synchronized void register(Applet applet, byte[] bArray, short bOffset, byte bLength) {
        AID aid = new AID(bArray, bOffset, bLength);
        card.applets.put(key(aid), applet);
        card.aids.put(applet, aid);
    }

    public static synchronized boolean selectingApplet(Applet applet) {
        return card.selecting && card.selected == applet;
    }

    public static synchronized AID lookupAID(byte[] buffer, short offset, byte length) {
        // Returns the AID object stored at registration rather than a new one, or null when no
        // applet has those bytes.
        Applet applet = card.applets.get(key(buffer, offset, length));
        return applet == null ? null : card.aids.get(applet);
    }

    public static synchronized Shareable getAppletShareableInterfaceObject(AID serverAID, byte parameter) {
        Applet server = serverAID == null ? null : getApplet(serverAID);
        // The selected applet's AID is passed as the client AID, which is null when nothing is
        // selected.
        return server == null ? null : server.getShareableInterfaceObject(getAID(), parameter);
    }

    public static synchronized AID getAID() {
        return card.selected == null ? null : card.aids.get(card.selected);
    }

    public static AID getPreviousContextAID() {
        return null;
    }

    public static byte getAssignedChannel() {
        return 0;
    }

    public static synchronized boolean isAppletActive(AID aid) {
        // Compares the selected applet's AID with equals, so any AID object with the same bytes
        // matches.
        return card.selected != null && card.aids.get(card.selected).equals(aid);
    }

    public static boolean isObjectDeletionSupported() {
        return false;
    }

    public static void requestObjectDeletion() {
        SystemException.throwIt(SystemException.ILLEGAL_USE);
    }

    public static synchronized void beginTransaction() {
        if (card.transactionDepth != 0) {
            TransactionException.throwIt(TransactionException.IN_PROGRESS);
        }
        card.transactionDepth = 1;
    }

    public static synchronized void commitTransaction() {
        if (card.transactionDepth == 0) {
            TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
        }
        card.transactionDepth = 0;
    }

    public static synchronized void abortTransaction() {
        // Ends the transaction the same way commit does, with the same NOT_IN_PROGRESS check.
        commitTransaction();
    }

    public static synchronized byte getTransactionDepth() {
        return (byte) card.transactionDepth;
    }

    public static short getUnusedCommitCapacity() {
        return Short.MAX_VALUE;
    }

    public static short getMaxCommitCapacity() {
        return Short.MAX_VALUE;
    }

    public static short getAvailablePersistentMemory() {
        return freeMemory();
    }

    public static short getAvailableResetMemory() {
        return freeMemory();
    }

    public static short getAvailableDeselectMemory() {
        return freeMemory();
    }

    public static synchronized byte isTransient(Object array) {
        // Matches by identity, so an equal-content copy of a transient array is not reported as
        // transient.
        for (Object[] entry : card.transientArrays) {
            if (entry[0] == array) {
                return (Byte) entry[1];
            }
        }
        return JCSystem.NOT_A_TRANSIENT_OBJECT;
    }

    private static synchronized <T> T makeTransient(T array, byte event) {
        // Only the two clear events are accepted; any other value throws ILLEGAL_VALUE before the
        // array is recorded.
        if (event != JCSystem.CLEAR_ON_RESET && event != JCSystem.CLEAR_ON_DESELECT) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        card.transientArrays.add(new Object[]{array, event});
        return array;
    }

    public static Object[] makeTransientObjectArray(short length, byte event) {
        return makeTransient(new Object[length], event);
    }

    public static boolean[] makeTransientBooleanArray(short length, byte event) {
        return makeTransient(new boolean[length], event);
    }

    public static byte[] makeTransientByteArray(short length, byte event) {
        return makeTransient(new byte[length], event);
    }

    public static short[] makeTransientShortArray(short length, byte event) {
        return makeTransient(new short[length], event);
    }

    /** Clears the transient arrays of the event, and forgets them. */
    public static synchronized void eraseTransientArray(byte event) {
        // removeIf zeroes each matching array and drops it from the list, so afterwards
        // isTransient reports NOT_A_TRANSIENT_OBJECT for it.
        card.transientArrays.removeIf(entry -> {
            if ((Byte) entry[1] != event) {
                return false;
            }
            Object array = entry[0];
            if (array instanceof byte[]) {
                Arrays.fill((byte[]) array, (byte) 0);
            } else if (array instanceof short[]) {
                Arrays.fill((short[]) array, (short) 0);
            } else if (array instanceof boolean[]) {
                Arrays.fill((boolean[]) array, false);
            } else {
                Arrays.fill((Object[]) array, null);
            }
            return true;
        });
    }
}
