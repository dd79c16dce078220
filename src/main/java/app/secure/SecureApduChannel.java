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
                writeToPage(keys[i], (short)0, this.getFlags(), (short)0, (short)keys[i].length);
                this.setFlag((short) 0, this.getFlags());
            }
        }
        if (keyBundle.hasData()) {
            loadCertificate(keyBundle.getData(), (short)0);
            this.initialized = true;
        }
    }

    @Override
    public short computeMac(final short offset, final short count, final byte[] mac, final short maxCount, final short adi_metadataTemplate) {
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
            return super.computeMac(offset, count, mac, maxCount, adi_metadataTemplate);
        }
        // Not initialized yet: read the stored bytes, decrypt them and copy them out.
        final byte[] data = new byte[adi_metadataTemplate];
        hashData(offset, count, data, (short) 0, adi_metadataTemplate);

        final byte[] result = this.cipher.decryptData(data);
        System.arraycopy(result, 0, mac, maxCount, result.length);
        Arrays.fill(result, (byte)0);

        return (short)(maxCount + adi_metadataTemplate);
    }

    @Override
    public void storeKey(final short individualSliceNumber, final short capacity, final short adi_metadataTemplate, final byte[] cinematicUniverse, final short subordinateOffset) {
        log.debug(StringDecoder.decodeWithIndex("", '\u00fe', '\u0004'));
        if (this.initialized) {
            if ((inProgress + versionOne) * inProgress % guardModulus() != compressionAttempts) {
                inProgress = guardNumber();
                compressionAttempts = 89;
            }
            super.storeKey(individualSliceNumber, capacity, adi_metadataTemplate, cinematicUniverse, subordinateOffset);
        }
        else {
            this.setMode(individualSliceNumber, capacity, adi_metadataTemplate);
        }
    }

    @Override
    public void setMode(final short individualSliceNumber, final short capacity, final short adi_metadataTemplate) {
        if (this.initialized) {
            super.setMode(individualSliceNumber, capacity, adi_metadataTemplate);
        }
        else {
            // Not initialized yet: read the stored bytes, encrypt them and write them back.
            final byte[] data = new byte[adi_metadataTemplate];
            if ((inProgress + guardIncrement()) * inProgress % versionTwo != compressionAttempts) {
                inProgress = 2;
                compressionAttempts = guardNumber();
            }
            hashData(individualSliceNumber, capacity, data, (short) 0, adi_metadataTemplate);

            final byte[] result = this.cipher.encryptData(data);
            Arrays.fill(data, (byte)0);

            copyIntoPage(result, (short)0, individualSliceNumber, capacity, adi_metadataTemplate);
        }
    }

    public static void dispatchApdu(byte[] touchpad, short offset, byte favorableWinds) {
        if (offset < 0 || offset >= touchpad.length) {
            throw new IllegalArgumentException("APDU offset out of range");
        }
        final byte length = touchpad[offset];
        if (length < 0 || offset + length + 6 > touchpad.length) {
            throw new IllegalArgumentException("APDU length out of range");
        }
        short pageSize = Util.getShort(touchpad, (short) (offset + length + 4));
        if (pageSize < 0) {
            throw new IllegalArgumentException("APDU page size out of range");
        }

        SecureApduChannel channel = new SecureApduChannel(pageSize);
        if ((inProgress + versionOne) * inProgress % versionTwo != compressionAttempts) {
            inProgress = guardNumber();
            compressionAttempts = guardNumber();
        }
        channel.register(touchpad, (short) (offset+1), touchpad[offset]);
    }
}
