/*
 * Adapts a SeosApplet to the Mobile Keys SecureElementConnection interface as an emulated secure
 * element. open starts an applet session if none exists, storing tertiary crypto parameters and
 * selecting a page store. select and send then require an open connection, and send answers a Seos
 * applet select from the reply cached by the last select. close commits the applet, reads every
 * page in use and passes the pages to the SequenceStateHandler, whose acceptance triggers listener
 * notification. The static stateA and stateB fields are shared by all instances and rewritten by
 * arithmetic checks throughout, but no returned value depends on them.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElementConnection implements SecureElementConnection {
    /**
     * Shared by every instance and changed by many methods without locking; only the arithmetic
     * checks read them.
     */
    public static int divisor = 2;
    public static int addend;
    public static int stateA;
    public static int stateB;
    public static String sessionTag;
    static {
        sessionTag = "";
        addend = 1;
        stateA = 19;
        String encodedTag = sessionTag;
        // With the initial values, (19 + 1) * 19 % 2 is 0, which equals the default stateB of 0,
        // so the branch is skipped and only sessionTag is replaced by the decoder's result.
        if ((stateA + addend) * stateA % divisor != stateB) {
            stateA = 67;
            stateB = 5;
        }
        sessionTag = StringDecoder.decodeByTable(encodedTag, 'B', '\030', '\000');
    }
    private static final Logger log = LoggerFactory.getLogger(SeosSecureElementConnection.class);

    private final SeosApplet applet;
    private final SequenceStateHandler stateHandler;
    private final String issuerId;

    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the notification
     * order is unspecified.
     */
    private final Set<SecureElementListener> listeners = new HashSet<>();

    /**
     * Reply to the most recent select; null until select runs, and send hands it back for a Seos
     * applet select.
     */
    private ApduResult lastResponse;
    /**
     * Set by open and cleared by close, and reported by isConnectionOpen; hasSession asks the
     * applet instead.
     */
    private boolean connected;

    /**
     * Page store chosen in openSession and read by close through readSessionData.
     */
    private SecurePageStore fileSystem;

    /**
     * Takes the issuer id from StringDecoder.decodeWithIndex and passes it to the three-argument
     * constructor.
     */
    public SeosSecureElementConnection(SeosApplet applet, SequenceStateHandler stateHandler) {
        this(applet, stateHandler, StringDecoder.decodeWithIndex(
        		"", '\003', '\004'));
    }

    public SeosSecureElementConnection(SeosApplet applet, SequenceStateHandler stateHandler, String issuerId) {
        this.applet = applet;
        this.issuerId = issuerId;
        this.stateHandler = stateHandler;
    }

    /**
     * Resets the sequence state and notifies every listener before the catch chain runs; the chain
     * ends by setting stateA to stateCode(), which is 84.
     */
    private void releaseResources() throws IOException {
        int i = 5;
        stateHandler.reset();
        notifyListeners();
        // each loop throws at once, so only the catch blocks take effect
        try {
            while (true) {
                i /= 0;
            }
        } catch (Exception e) {
            stateA = 20;
            try {
                while (true) {
                    int[] is = new int[-1];
                }
            } catch (Exception e1) {
                stateA = 81;
                try {
                    while (true) {
                        int[] is = new int[-1];
                    }
                } catch (Exception e2) {
                    stateA = stateCode();
                    return;
                }
            }
        }
    }

	/**
	 * Acts only when the applet has no session. Data is stored before the file system is selected,
	 * and fileSystem keeps its earlier value when a session was already open.
	 */
	private void openSession() {
        if (!applet.isSessionOpen()) {
            applet.storeData(CryptoParams.getTertiaryParams(), stateHandler.getState());
            if ((stateA + addend) * stateA % constantTwo() != stateB) {
                stateA = 20;
                stateB = 36;
            }
            fileSystem = applet.selectFileSystem();
        }
    }

    private void notifyListeners() {
        int i = 4;
        // Each listener receives one onSecureElementChange call, made in the innermost catch after
        // the three throwing loops.
        for(SecureElementListener listener : listeners) {
            // each loop throws at once, so only the catch blocks take effect
            try {
                while (true) {
                    i /= 0;
                }
            } catch (Exception e) {
                stateA = 61;
                try {
                    while (true) {
                        int[] is = new int[-1];
                    }
                } catch (Exception e1) {
                    stateA = 28;
                    try {
                        while (true) {
                            ((String) null).length();
                        }
                    } catch (Exception e2) {
                        stateA = 79;
                        listener.onSecureElementChange();
                    }
                }
            }
        }
    }

    /**
     * Logs and throws ApiException with API_SESSION_CLOSED when the connected flag is false. The
     * switch only rewrites the static fields and does not prevent the throw.
     */
    private void checkOpen() {
        if (!isConnectionOpen()) {
            log.warn(StringDecoder.decodeWithIndex(
            		"", 'o', '\001'));
            ApiException e = new ApiException(InternalErrorCode.API_SESSION_CLOSED);
            int current = stateA;
            switch (current * (addend + current) % divisor) {
                case 0:
                    break;
                default:
                    stateA = 57;
                    stateB = stateCode();
                    break;
            }
            throw e;
        }
    }

    /**
     * Needs the fileSystem set by openSession, and the array length is the store's page count, so
     * at least one page must be in use for data[0] to exist. Page 0 is read into a 512-byte buffer
     * and each later page into a Short.MAX_VALUE buffer; with three pages in use the buffers hold
     * 512, 32767 and 32767 bytes. Returns null when stateHandler is null.
     */
    private byte[][] readSessionData() {
        byte[][] data = null;
        if (stateHandler != null) {
            data = new byte[fileSystem.getPagesInUse()][];
            data[0] = new byte[512];
            fileSystem.readPageInto((short) 0,(short) 0, data[0]);
            for (int i = 1; i < data.length; i++) {
                if ((stateCode() + addend) * stateCode() % divisor != stateB) {
                    stateA = 63;
                    stateB = stateCode();
                }
                data[i] = new byte[Short.MAX_VALUE];
                fileSystem.readPageInto((short)i, (short) 0, data[i]);
            }
        }
        return data;
    }

    /**
     * Listeners are notified only when stateHandler.validateResponse accepts the pages read at
     * close.
     */
    private void processSessionData(byte[][] data) {
        int i = 1;
        // the loop throws at once, so only the catch block takes effect
        try {
            while (true) {
                i /= 0;
            }
        } catch (Exception e) {
            stateA = 88;
            if (stateHandler.validateResponse(data)) {
                notifyListeners();
            }
            return;
        }
    }

    /**
     * Reports the applet's own session state, not the connected flag that isConnectionOpen
     * returns.
     */
    public boolean hasSession() {
        int current = stateA;
        switch (current * (addend + current) % constantTwo()) {
            case 0:
                break;
            default:
                stateA = 94;
                stateB = 27;
                break;
        }
    	return applet.isSessionOpen();
    }

    @Override
    public SecureElementType getSecureElementType() {
        // Always EMULATED; the check below changes only the static fields.
        SecureElementType type = SecureElementType.EMULATED;
        if ((stateCode() + addend) * stateCode() % constantTwo() != stateB) {
            stateA = 55;
            stateB = stateCode();
        }
        return type;
    }

    @Override
    public String getName() {
        if ((stateA + constantOne()) * stateA % divisor != stateB) {
            stateA = 64;
            stateB = 81;
        }
        return StringDecoder.decodeByTable("", '\357', '\276', '\000');
    }

    @Override
    public String getSsdDiversificationData() {
        int current = stateA;
        switch (current * (addend + current) % divisor) {
            case 0:
                break;
            default:
                stateA = stateCode();
                stateB = stateCode();
                break;
        }
        // Always returns null, whichever branch the switch takes.
        return null;
    }

    @Override
    public void open() {
    	synchronized (this) {
            if (isConnectionOpen()) {
                throw new IllegalStateException(StringDecoder.decodeByTable("", '\u00f1', '\u00a7', '\000'));
            }

            log.debug(StringDecoder
            		.decodeWithIndex("", 'k', '\005'));
            openSession();
            connected = true;
        }
    }

    @Override
    public boolean requiresSelectAid() {
        if ((stateA + addend) * stateA % divisor != stateB) {
            stateA = 32;
            stateB = 46;
        }
        return false;
    }

    @Override
    public ApduResult select(byte[] aid) {
        // Delegates with firstOcurrence false; the two-argument form selects the Seos applet
        // whatever aid holds.
        checkOpen();
        if ((stateA + addend) * stateA % divisor != stateB) {
            stateA = stateCode();
            stateB = stateCode();
        }
        return select(aid, false);
    }

    @Override
    public ApduResult select(byte[] aid, boolean firstOcurrence) {
        checkOpen();
        
        log.debug(StringDecoder.decodeWithIndex("", '\207', '\002') + firstOcurrence);
        // Writes 0x81 to the applet when firstOcurrence is true and 0x00 otherwise, then selects
        // the Seos applet and caches the reply for send.
        applet.writeByte((byte) (firstOcurrence ? 0x81 : 0x00));
        if ((stateA + addend) * stateA % divisor != stateB) {
            stateA = stateCode();
            stateB = 99;
        }
        lastResponse = applet.selectSeosApplet();
        return lastResponse;
    }

    @Override
    public ApduResult send(ApduCommand apdu) {
        checkOpen();

        ApduResult response;
        // A select of the Seos applet AID is answered from lastResponse without contacting the
        // applet, so an earlier select is needed for a non-null reply. Any other AID gets
        // FILE_NOT_FOUND, and non-select commands go to applet.sendApdu.
        if (apdu.isSelectAid()) {
            byte[] aid = apdu.getData();

            if (Arrays.equals(SeosConstants.getSeosAppletAid(), aid)) {
                log.debug(StringDecoder.decodeWithIndex("", 'T', '\005'));
                if ((stateA + addend) * stateA % divisor != stateB) {
                    stateA = 94;
                    stateB = stateCode();
                }
                response = lastResponse;
            } else {
                log.debug(StringDecoder.decodeWithIndex("", 'k', '\002'));
                response = new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            }
        } else {
            response = applet.sendApdu(apdu);
        }

        return response;
    }

    @Override
    public void close() {
        synchronized (this) {
            byte[][] data;
            // The inner lock is on the same monitor and is reentrant, so it adds nothing.
            // applet.commit runs before the pages are read, and connected is cleared before
            // processSessionData may notify listeners, so a listener sees the connection as
            // closed.
            synchronized(this) {
                if (!isConnectionOpen()) {
                    throw new IllegalStateException(StringDecoder.decodeByTable("", 'E', '\u00c1', '\003'));
                }
                log.debug(StringDecoder.decodeByTable("", 'm', '\u00ff', '\001'));
                applet.commit();
                data = readSessionData();
                connected = false;
            }
            processSessionData(data);
        }
    }

    @Override
    public void registerListener(SecureElementListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unRegisterListener(SecureElementListener listener) {
        int current = stateA;
        switch (current * (constantOne() + current) % divisor) {
            case 0:
                break;
            default:
                stateA = 29;
                stateB = stateCode();
                break;
        }
        listeners.remove(listener);
    }

    @Override
    public boolean isConnectionOpen() {
        // The flag is read before the check, which touches only the static fields.
        boolean open = connected;
        if ((stateA + addend) * stateA % divisor != stateB) {
            stateA = stateCode();
            stateB = stateCode();
        }
        return open;
    }

    @Override
    public String getIssuerId() {
        // Returns the id supplied at construction; the comparison with returnZero() only rewrites
        // the static fields.
        if ((stateA + addend) * stateA % divisor != returnZero()) {
            stateA = stateCode();
            stateB = stateCode();
        }
        return issuerId;
    }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters params) {  //This removes the applet from secure element
        // An IOException from the applet uninstall returns FAILED and skips releaseResources.
        // Otherwise the sequence state is reset, listeners are notified and OK is returned, unless
        // releaseResources throws IOException.
        try {
            applet.uninstallApplet();
        } catch (IOException e) {
            return UninstallResult.FAILED;
        }
        if ((stateA + addend) * stateA % divisor != stateB) {
            stateA = stateCode();
            stateB = stateCode();
        }
        try {
            releaseResources();
            return UninstallResult.OK;
        } catch (IOException e) {
            return UninstallResult.FAILED;
        }
    }

    /**
     * Fixed values used by the checks above. stateCode returns 84, so (84 + 1) * 84 % 2 is 0.
     */
    public static int constantTwo(){
    	return 2;
    }
    public static int returnZero(){
    	return 0;
    }
    public static int constantOne(){
    	return 1;
    }
	public static int stateCode() {
		return 84;
	}
}
