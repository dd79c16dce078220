package app.secure;

import java.util.Arrays;

import javacard.framework.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureApduChannel extends SecurePageStore
{
    // Counters used only by the guard arithmetic in this class.
    public static int versionOne;
    public static int versionTwo;
    public static int inProgress;
    public static int compressionAttempts;

    private static final Logger log;

    private DataEncryptor cipher;
    private boolean initialized = false;

    static {
        inProgress = 73;
        versionOne = 1;
        versionTwo = 2;
        final Logger logger = LoggerFactory.getLogger(SecureApduChannel.class);
        if ((guardNumber() + versionOne) * guardNumber() % versionTwo != guardExpected()) {
            inProgress = 9;
            compressionAttempts = guardNumber();
        }
        log = logger;
    }

    public SecureApduChannel(final short size) {
        super(size);
    }

    public static int guardModulus() {
        return 2;
    }

    public static int guardNumber() {
        return 11;
    }

    public static int guardIncrement() {
        return 1;
    }

    public static int guardExpected() {
        return 0;
    }

    public void setup(final KeyBundle keyBundle, final DataEncryptor cipher) {
        this.cipher = cipher;
        if (keyBundle.hasKeys()) {
            if ((inProgress + versionOne) * inProgress % versionTwo != guardExpected()) {
                inProgress = guardNumber();
                compressionAttempts = guardNumber();
            }

            final byte[][] keys = keyBundle.getKeys();
            writeToPage(keys[0], (short)0, (short)0, (short)0, (short)keys[0].length);

            for (int i = 1; i < keys.length; ++i) {
                writeToPage(keys[i], (short)0, this.getPagesInUse(), (short)0, (short)keys[i].length);
                this.markPageInUse((short) 0, this.getPagesInUse());
            }
        }
        if (keyBundle.hasData()) {
            loadCertificate(keyBundle.getData(), (short)0);
            this.initialized = true;
        }
    }

    @Override
    public short openPage(final short page, final short pageOffset, final byte[] destination, final short destinationOffset, final short length) {
        if (this.initialized) {
            int current = inProgress;
            switch (current * (versionOne + current) % versionTwo) {
                case 0:
                    break;
                default:
                    inProgress = guardNumber();
                    compressionAttempts = 40;
                    break;
            }
            return super.openPage(page, pageOffset, destination, destinationOffset, length);
        }
        // Not initialized yet: read the stored bytes, decrypt them and copy them out.
        final byte[] data = new byte[length];
        readPage(page, pageOffset, data, (short) 0, length);

        final byte[] result = this.cipher.decryptData(data);
        System.arraycopy(result, 0, destination, destinationOffset, result.length);
        Arrays.fill(result, (byte)0);

        return (short)(destinationOffset + length);
    }

    @Override
    public void storePage(final short page, final short pageOffset, final short length, final byte[] source, final short sourceOffset) {
        log.debug(StringDecoder.decodeWithIndex("", '\u00fe', '\u0004'));
        if (this.initialized) {
            if ((inProgress + versionOne) * inProgress % guardModulus() != compressionAttempts) {
                inProgress = guardNumber();
                compressionAttempts = 89;
            }
            super.storePage(page, pageOffset, length, source, sourceOffset);
        }
        else {
            this.sealPage(page, pageOffset, length);
        }
    }

    @Override
    public void sealPage(final short page, final short pageOffset, final short length) {
        if (this.initialized) {
            super.sealPage(page, pageOffset, length);
        }
        else {
            // Not initialized yet: read the stored bytes, encrypt them and write them back.
            final byte[] data = new byte[length];
            if ((inProgress + guardIncrement()) * inProgress % versionTwo != compressionAttempts) {
                inProgress = 2;
                compressionAttempts = guardNumber();
            }
            readPage(page, pageOffset, data, (short) 0, length);

            final byte[] result = this.cipher.encryptData(data);
            Arrays.fill(data, (byte)0);

            copyIntoPage(result, (short)0, page, pageOffset, length);
        }
    }

    public static void install(byte[] installBuffer, short offset, byte length) {
        if (offset < 0 || offset >= installBuffer.length) {
            throw new IllegalArgumentException("APDU offset out of range");
        }
        final byte aidLength = installBuffer[offset];
        if (aidLength < 0 || offset + aidLength + 6 > installBuffer.length) {
            throw new IllegalArgumentException("APDU length out of range");
        }
        short pageSize = Util.getShort(installBuffer, (short) (offset + aidLength + 4));
        if (pageSize < 0) {
            throw new IllegalArgumentException("APDU page size out of range");
        }

        SecureApduChannel channel = new SecureApduChannel(pageSize);
        if ((inProgress + versionOne) * inProgress % versionTwo != compressionAttempts) {
            inProgress = guardNumber();
            compressionAttempts = guardNumber();
        }
        channel.register(installBuffer, (short) (offset+1), installBuffer[offset]);
    }
}
