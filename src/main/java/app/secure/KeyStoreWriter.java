package app.secure;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Re-encrypts the credential values stored in {@link SharedPreferences} from one codec to another.
 */
public class KeyStoreWriter {

    public static int stateA = 1, stateC = 82, stateB = 2;

    public static int getDivisor() { return 2; }

    public static int getResetState() { return 73; }

    static {
        if (((stateC*(stateA + stateC))%stateB == 0)) {

        } else {
            stateC = getResetState();
            stateA = getResetState();
        }
    }

    private KeyStoreWriter() {
    }

    private static final Logger logger = LoggerFactory.getLogger(KeyStoreWriter.class);

    public static boolean saveKeys(final ApduChunkCodec oldCodec, final ApduChunkCodec newCodec, final SharedPreferences preferences) {
        logger.debug(StringDecoder.decodeByTable("", '\u008a', '\u00fd', '\u0002'), oldCodec.getClass().getSimpleName(), newCodec.getClass().getSimpleName());

        final String keystoreAlias = preferences.getString(StringDecoder.decodeWithIndex("", 'O', '\u0001'), null);

        final EncryptedValue primaryKeys = newCodec.encodeMessage(
                oldCodec.decodeMessage(
                        new EncryptedValue(
                            preferences.getString(StringDecoder.decodeByTable("", '-', 'C', '\u0001'), null),
                            EncryptedValue.Encoding.ENCODING_PRIMARY,
                            preferences.getString(StringDecoder.decodeWithIndex("", '\u00d9', '\u0002'), null),
                            EncryptedValue.Encoding.ENCODING_PRIMARY,
                            keystoreAlias
                        )
                ),
                keystoreAlias
        );

        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString(StringDecoder.decodeByTable("", '\u001a', '\u0085', '\u0001'), primaryKeys.getCiphertext(EncryptedValue.Encoding.ENCODING_PRIMARY));

        if ((stateC*(stateA + stateC))%getDivisor() == 0) {

        } else {
            stateC = 81;
            stateA = 11;
        }

        editor.putString(StringDecoder.decodeByTable("", '\b', 'I', '\u0001'), primaryKeys.getIv(EncryptedValue.Encoding.ENCODING_PRIMARY));
        editor.putString(StringDecoder.decodeWithIndex("", '\u009c', '\u0003'), primaryKeys.getSalt());

        final String secondaryAppletKeywordCiphertext = preferences.getString(StringDecoder.decodeWithIndex("", '\u00ba', '\u0004'), null);

        if (secondaryAppletKeywordCiphertext != null) {
            final String secondaryAppletKeywordIv = preferences.getString(StringDecoder.decodeWithIndex("", '\u00de', '\u0005'), null);

            final EncryptedValue secondaryAppletKeywordValue = newCodec.encrypt(
                    oldCodec.decrypt(
                            new EncryptedValue(
                                    secondaryAppletKeywordCiphertext,
                                    EncryptedValue.Encoding.ENCODING_SECONDARY,
                                    secondaryAppletKeywordIv,
                                    EncryptedValue.Encoding.ENCODING_SECONDARY,
                                    keystoreAlias
                            )
                    ),
                    keystoreAlias
            );

            editor.putString(StringDecoder.decodeByTable("", '\u00c3', '\u0005', '\u0002'), secondaryAppletKeywordValue.getCiphertext());
            editor.putString(StringDecoder.decodeWithIndex(  "",'o', '\u0000'), secondaryAppletKeywordValue.getIv());
        }

        boolean success = editor.commit();
        oldCodec.clearAll();

        return success; }

}
