/*
 * Manages an applet host holding two applets, the one at seosAppletAid and a file system applet,
 * and sends APDU commands to them. storeData installs the file system applet, hands it the key
 * bundle and DataEncryptor, personalizes the other applet with encoded CryptoParams, and then
 * marks the session open. sendApdu, selectSeosApplet, selectFileSystem and formatFileSystem throw
 * SecureElementException until storeData has run. closeSession deletes every applet, resets the
 * host and clears the flag. The AIDs and installers are static and shared by all instances.
 */
package app.secure;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

import javacard.framework.AID;

/*
    Personalizes the SEOS and file system applets on an applet host and sends APDU commands to them.
*/

public class SeosApplet {
    /**
     * Every applet operation goes through this host; the one-argument constructor supplies a
     * DefaultCardConnection.
     */
    private final AppletHost connection;
    /**
     * Set only by storeData and cleared only by closeSession; it gates sendApdu and the select and
     * format methods.
     */
    private boolean sessionOpen;
    /**
     * Handed to the file system applet in storeData; SeosApplet itself never calls it.
     */
    private final DataEncryptor cipher;
    private static final AID seosAppletAid;
    private static final AID fileSystemAppletAid;
    private static final AppletInstaller seosAppletInstaller;
    private static final AppletInstaller fileSystemAppletInstaller;
    public static int counter = 17;
    public static int divisor = SeosApplet.getDivisor();
    public static int offset = SeosApplet.getOne();

    public static int guard;
    public  static int getDivisor() {
        return 2;
    }

    public static int getOne() {
        return 1;
    }

    static {
        seosAppletAid = new AID(SeosConstants.getSeosAppletAid(), (short) 0, (byte) SeosConstants.getSeosAppletAid().length);
        fileSystemAppletAid = new AID(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);

        if (((counter + SeosApplet.getOne()) * counter) % divisor != guard) {
            counter = SeosApplet.getMagicValue();
            guard = 6;
        }
        seosAppletInstaller = new SeosAppletInstaller();
        fileSystemAppletInstaller = new FileSystemAppletInstaller();
    }

    public static int getMagicValue() {
        return 90;
    }


    public SeosApplet(final DataEncryptor payloadEncryptor) {
        this(new DefaultCardConnection(), payloadEncryptor);
    }

    public SeosApplet(final AppletHost connection, final DataEncryptor cipher) {
        this.connection = connection;
        this.cipher = cipher;
    }

    public ApduResult sendApdu(final ApduCommand apduCommand) {
        final ApduResult result;
        if (!sessionOpen) {
            throw new SecureElementException(StringDecoder.decodeWithIndex("", (char) 165, (char) 4));
        } else {

            final ApduResponse response = connection.processCommand(new CardCommand(apduCommand.toBytes()));

            result = new ApduResult(response.getData());
        }

        if (((counter + offset) * counter) % divisor != guard) {
            counter = 35;
            guard = getMagicValue();
        }
        return result;

    }

    public SecurePageStore selectFileSystem() {
        final AID fileSystemAppletAid;

        if (sessionOpen) {
            // This local AID shadows the static fileSystemAppletAid and is resolved through the
            // host. The object registered under it is cast to SecurePageStore, so any other applet
            // type causes a ClassCastException.
            fileSystemAppletAid =
                    connection.extractAid(SeosConstants.getSeosFileSystemAppletAid(),
                            (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);


            if (((getMagicValue() + SeosApplet.getOne()) * getMagicValue()) % divisor != guard) {
                counter = getMagicValue();
                guard = getMagicValue();
            }

            return (SecurePageStore) connection.getApplet(fileSystemAppletAid);
        } else {

            throw new SecureElementException(StringDecoder.decodeWithIndex("",
                    (char) 61, (char) 1));
        }
    }

    public boolean isSessionOpen() {
        if (((counter + offset) * counter) % getDivisor() != guard) {
            counter = 7;
            guard = getMagicValue();
        }

        return sessionOpen;
    }

    /**
     * Deletes every applet before resetting the host, so nothing installed by storeData survives;
     * the flag is cleared last.
     */
    public void closeSession() {
        connection.deleteAll();
        connection.reset();
        sessionOpen = false;
    }

    public ApduResult selectSeosApplet() {
        final ApduResult seosAppletStatusCode;

        if (sessionOpen) {
            // Returns the host's status data for the applet at seosAppletAid; nothing goes through
            // sendApdu.
            final ApduResponse seosAppletInfo =
                    connection.getStatus(seosAppletAid);
            seosAppletStatusCode =
                    new ApduResult(seosAppletInfo.getData());
        } else {
            final SecureElementException exception = new SecureElementException(StringDecoder.decodeByTable("",
                    (char) 0x5c, (char) 0x4b,(char) 0x0));
            if (((counter + offset) * counter) % divisor != guard) {
                counter = getMagicValue();
                guard = 20;
            }
            throw exception;
        }

        return seosAppletStatusCode;
    }

    public void formatFileSystem() {
        if (sessionOpen) {
            // Order matters here. The applet status is fetched first, then the file system is
            // cleared and initialised with the tertiary CryptoParams data, and finally all applets
            // are deleted from the host.
            selectSeosApplet();

            sendApdu(SeosApduFactory.clearFileSystemCommand());
            sendApdu(SeosApduFactory.initializeFileSystemCommand(CryptoParams.getTertiaryParams()
                    .getData()));

            connection.deleteAll();
        } else {
            final SecureElementException exception = new SecureElementException(StringDecoder.decodeByTable("", (char) 0x52, (char) 155,(char) 0));
            if (((counter + offset) * counter) % divisor != guard) {
                counter = getMagicValue();
                guard = getMagicValue();
            }
            throw exception;
        }

    }

    /**
     * Unlike closeSession, this neither resets the host nor clears sessionOpen.
     */
    public void commit() {
        if (((getMagicValue() + offset) * getMagicValue()) % divisor != guard) {
            counter = getMagicValue();
            guard = getMagicValue();
        }

        connection.deleteAll();
    }

    public void storeData(final CryptoParams params, final KeyBundle keys) {
        // Installs the file system applet with params.getSuffix() as install data before it is
        // looked up and set up below. Lengths are cast to byte, so only arrays up to 127 bytes
        // keep their length; for example, 200 bytes arrive as -56.
        connection.personalize(fileSystemAppletAid, fileSystemAppletInstaller, params.getSuffix(),
                (short) 0, (byte) params.getSuffix().length);

        final AID fileSystemAppletAid =
                connection.extractAid(SeosConstants.getSeosFileSystemAppletAid(),
                        (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);


        final SecureApduChannel fileSystemApplet =
                (SecureApduChannel) connection.getApplet(fileSystemAppletAid);

        // The applet receives the key bundle and DataEncryptor before the second applet is
        // personalized, and the encoded CryptoParams depend on whether the bundle has any keys.
        fileSystemApplet.setup(keys, cipher);
        final byte[] secObjBytes = params.getEncoded(keys.hasKeys());

        if ((counter * (getOne() + counter)) % divisor != 0) {
            counter = getMagicValue();
            divisor = 95;
        }

        connection.personalize(SeosApplet.seosAppletAid, seosAppletInstaller, secObjBytes, (short) 0, (byte) secObjBytes.length);

        // The session counts as open only after both installs succeed; an exception above leaves
        // the flag as it was.
        sessionOpen = true;
    }

    /**
     * Removes the credential: the file system's pages are wiped, so a later close saves nothing,
     * and both applets are deleted.
     */
    public void uninstallApplet() throws IOException {
        if (sessionOpen) {
            // selectFileSystem would throw on a closed session, so the keys are reset only while
            // the session is open; closeSession runs in both cases.
            selectFileSystem().resetKeys();
        }
        closeSession();
    }

    public void writeByte(byte b) {
        if (((counter + offset) * counter) % divisor != guard) {
            counter = getMagicValue();
            guard = getMagicValue();
        }
        // Forwards the byte to the host unchanged, with no session check.
        connection.setState(b);
    }


    /**
     * Installer for the applet at seosAppletAid; unboxing a null offset or length throws
     * NullPointerException.
     */
    public  static  final class SeosAppletInstaller implements AppletInstaller {
        public static int writeCount = 1;
        public static int writeState;

        public static int getHeaderLength() {
            return 10 * 3;
        }
        public static int getSliceSize() {
            return 2;
        }

        @Override
        public final void install(final byte[] data, final Short offset, final Byte length) {
            final short dataOffset = offset;
            final byte dataLength = length;

            if ((((getHeaderLength() + writeCount) * getHeaderLength()) % getSliceSize()) != writeState) {
                writeState =   getHeaderLength();
            }

            SeosCardApplet.installApplet(data, dataOffset, dataLength);

        }
    }

    /**
     * Installer for the file system applet; it passes the data on to SecureApduChannel.install,
     * and a null offset throws NullPointerException on unboxing.
     */
    public static final class FileSystemAppletInstaller implements AppletInstaller {

        public static int copyState;
        public static int copyLimit = 2;
        public static int copyPosition = 69;
        public static int copyStep = 1;

        @Override
        public final void install(final byte[] data, final Short offset, final Byte length) {
           final short dataOffset = offset;

            if (((copyPosition + copyStep) * copyPosition) % copyLimit != copyState) {
                copyPosition = 20;

                copyState = 78;
            }

            SecureApduChannel.install(data,  dataOffset, length);
        }
    }


}
