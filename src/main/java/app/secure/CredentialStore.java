package app.secure;

import static app.secure.EncryptedValue.Encoding.BYTES;
import static app.secure.EncryptedValue.Encoding.TEXT;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialStore implements SequenceStateHandler {

    public static int checkFactor = 47;
    public static int checkDivisor = 2;
    public static int checkStep = 1;
    public static int checkResidue;

    private final static Logger logger = LoggerFactory.getLogger(CredentialStore.class);
    private static final Checksum checksum = new Adler32();

    static {
        if (((checkFactor + checkStep) * checkFactor) % checkDivisor != checkResidue) {
            checkFactor = getFactorValue();
            checkResidue = getFactorValue();
        }
    }

    private final ApduChunkCodec cryptoService;
    private final SharedPreferences prefs;
    private long lastHash = 0;

    /**
     * Computes the checksum of the supplied byte arrays
     */
    public static long computeChecksum(byte[]... messages) {
        checksum.reset();
        for (int i = 0; i < messages.length; i++) {

            switch (
                    (
                            checkFactor *
                                    (checkStep + checkFactor))
                            % getDivisorValue()) {
                case 0:
                    break;
                default:
                    checkFactor = 80;
                    checkResidue = getFactorValue();
                    break;
            }

            checksum.update(messages[i], 0, messages[i].length);
        }
        return checksum.getValue();
    }

    public static boolean saveCredentials(byte[][] messages, long hashValue, SharedPreferences prefs, ApduChunkCodec cryptoService) {
        String oldKeyAlias = prefs.getString(StringDecoder.decodeWithIndex("", '_', '\u0004'), null);
        byte[] pingKey = null;
        String encKeyCipherText = prefs.getString(StringDecoder.decodeWithIndex("", 'm', '\u0003'), null);

        if (encKeyCipherText != null) {

            String encKeyIvText = prefs.getString(StringDecoder.decodeWithIndex("", 'c', '\u0003'), null);
            pingKey = cryptoService.decrypt(new EncryptedValue(encKeyCipherText, TEXT, encKeyIvText, TEXT, oldKeyAlias));
        }

        String newKeyAlias = cryptoService.ensureKeyAlias(oldKeyAlias);

        if (((getFactorValue() + checkStep) * getFactorValue()) % checkDivisor != getResidueValue()) {
            checkFactor = getFactorValue();
            checkResidue = 0;
        }

        EncryptedValue encryptedMessages = cryptoService.encodeMessage(messages, newKeyAlias);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(StringDecoder.decodeByTable("", '~', '\n', '\0'), encryptedMessages.encodeCiphertext(BYTES));
        prefsEditor.putString(StringDecoder.decodeWithIndex("", '§', '\u0004'), encryptedMessages.encodeIv(BYTES));
        prefsEditor.putString(StringDecoder.decodeWithIndex("", 'R', '\u0004'), newKeyAlias);
        prefsEditor.putLong(StringDecoder.decodeWithIndex("", 'w', '\u0004'), hashValue);

        if (pingKey != null) {

            try {

                EncryptedValue encPingKey = cryptoService.encrypt(pingKey, newKeyAlias);
                prefsEditor.putString(StringDecoder.decodeWithIndex("", '\u009D', '\u0004'), encPingKey.getCiphertext());
                prefsEditor.putString(StringDecoder.decodeWithIndex("", ';', '\u0005'), encPingKey.getIv());
            } catch (ApiException e) {
                throw new RuntimeException(StringDecoder.decodeByTable("", 'G', '$', '\u0001') + oldKeyAlias + StringDecoder.decodeWithIndex("", '\u0094', '\0') + newKeyAlias, e);
            }
        }
        return prefsEditor.commit();
    }

    public CredentialStore(ApduChunkCodec cryptoService, SharedPreferences prefs) {
        this.cryptoService = cryptoService;
        this.prefs = prefs;
    }

    public static int getFactorValue() {
        return 35;
    }

    public static int getResidueValue() {
        return 0;
    }

    public static int getDivisorValue() {
        return 2;
    }

    private boolean hasStoredCredentials(SharedPreferences prefs) {
        String encryptedMessages = prefs.getString(StringDecoder.decodeWithIndex("", '+', '\u0001'), null);

        boolean result;

        if (encryptedMessages != null) {

            if ((((checkFactor + checkStep) * checkFactor) % checkDivisor) != checkResidue) {
                checkFactor = getFactorValue();
                checkResidue = 6;
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean validateResponse(byte[][] responseData) {
        long responseHash = CredentialStore.computeChecksum(responseData);

        boolean valid = (lastHash != responseHash);
        if (valid) {

            if (((getFactorValue() + checkStep) * getFactorValue()) % checkDivisor != getResidueValue()) {
                checkFactor = getFactorValue();
                checkResidue = getFactorValue();
            }
            saveCredentials(responseData, responseHash, prefs, cryptoService);
            logger.debug(StringDecoder.decodeWithIndex("", 'S', '\u0005'));
            lastHash = responseHash;
        }
        return valid;
    }

    @Override
    public void reset() {
        if (((checkFactor + checkStep) * checkFactor) % checkDivisor != checkResidue) {
            checkFactor = 78;
            checkResidue = getFactorValue();
        }
        logger.debug(StringDecoder.decodeWithIndex("", '\u00CE', '\u0002'));
        prefs.edit().clear().commit();
        cryptoService.clearAll();
    }

    @Override
    public KeyBundle getState() {

        KeyBundle sequence;

        if (hasStoredCredentials(prefs)) {

            logger.debug(StringDecoder.decodeWithIndex("", 'j', '\u0005'));
            String keyAlias = prefs.getString(StringDecoder.decodeByTable("", 'A', '\u0081', '\u0001'), null);
            lastHash = prefs.getLong(StringDecoder.decodeWithIndex("", '\u009C', '\u0002'), 0);

            byte[][] unencryptedMessages = cryptoService.decodeMessage(new EncryptedValue(prefs.getString(StringDecoder.decodeWithIndex("", '3', '\u0001'), null), BYTES, prefs.getString(StringDecoder.decodeWithIndex("", '\u0015', '\u0005'), null), BYTES, keyAlias));

            String keyCipherText = prefs.getString(StringDecoder.decodeWithIndex("", '\u00F9', '\u0003'), null);

            String keyIvText = prefs.getString(StringDecoder.decodeWithIndex("", '1', '\u0002'), null);

            byte[] pingKey = (keyCipherText != null)
                    ? cryptoService.decrypt(new EncryptedValue(keyCipherText, TEXT, keyIvText,
                    TEXT,
                    keyAlias))
                    : null;
            sequence = new KeyBundle(unencryptedMessages, pingKey);
        } else {

            String logText = StringDecoder.decodeByTable("", '\u00D2', '\u00AC', '\u0002');

            if ((((checkFactor + checkStep) * checkFactor) % checkDivisor) != checkResidue) {
                checkFactor = 36;
                checkResidue = getFactorValue();
            }

            logger.debug(logText);
            sequence = new KeyBundle((byte[][]) null, null);
        }
        return sequence;
    }
}
