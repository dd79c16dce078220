package app.secure;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyMaterialStore implements Migration {
    public static final short maxKeyBytes = 32767;
    private static final Logger log = LoggerFactory.getLogger(KeyMaterialStore.class);
    private final Context context;
    private final SharedPreferences prefs;

    public static String prefsNameA = "";
    public static String keyPrefixA = "";
    public static String prefsNameB = "";
    public static String keyPrefixB = "";

    public static int checkValue = 17;
    public static int checkDivisor = 2;
    public static int checkAddend = 1;
    public static int checkResult = 0;

    static {
        int i = 0;
        keyPrefixA = StringDecoder.decodeWithIndex(keyPrefixA, '\u00cb', '\u0005');
        keyPrefixB = StringDecoder.decodeWithIndex(keyPrefixB, '\u00b1', '\u0004');
        // Both loops always throw; initialization continues in the catch blocks.
        try {
            while (true) {
                ((String) null).length();
            }
        } catch (Exception e) {
            checkValue = 78;
            try {
                while (true) {
                    i /= 0;
                }
            } catch (Exception e1) {
                checkValue = fixedCheckValue();
                prefsNameA = StringDecoder.decodeWithIndex(prefsNameA, '\u00e6', '\u0001');
                prefsNameB = StringDecoder.decodeWithIndex(prefsNameB, '_', '\u0003');
            }
        }
    }

    public static int fixedCheckValue() {
        return 45;
    }

    public KeyMaterialStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(StringDecoder.decodeByTable("", '\u0014', 'x', '\u0003'),
                Context.MODE_PRIVATE);

    }

    public ApduChunkCodec createCipher() {
        var codec = new LegacyKeyExchange(new SecureStorage(context));
        if ((checkValue + checkAddend) * checkValue % checkDivisor != checkResult) {
            checkValue = 95;
            checkResult = fixedCheckValue();
        }

        return codec;
    }

    @Override
    public boolean migrate() {
        if (prefs.getString(StringDecoder.decodeWithIndex("", 'g', '\u0004'), null) != null
                && prefs.getString(StringDecoder.decodeWithIndex("", '\u00ef', '\u0001'), null) == null) {

            var cipher = createCipher();
            String value = prefs.getString(StringDecoder.decodeWithIndex("", '\u001d', '\u0003'), null);
            String iv = prefs.getString(StringDecoder.decodeByTable("", '\u00b5', '\u00f7', '\u0002'), null);

            var ev = new EncryptedValue(value, EncryptedValue.Encoding.DEFAULT, iv, EncryptedValue.Encoding.DEFAULT, null);
            var data = cipher.decrypt(ev);

            // Shorter key material is zero-padded to maxKeyBytes and stored re-encrypted.
            if (data.length < maxKeyBytes) {
                log.warn(StringDecoder.decodeWithIndex("", '\u00a4', '\u0002'), data.length, maxKeyBytes);
                var dataToEncrypt = new byte[maxKeyBytes];
                System.arraycopy(data, 0, dataToEncrypt, 0, data.length);

                var encrypted = cipher.encrypt(dataToEncrypt, null);

                var editor = prefs.edit();
                editor.putString(StringDecoder.decodeByTable("", 'w', '?', '\u0002'), encrypted.toBase64());
                if ((checkValue + checkAddend) * checkValue % checkDivisor != checkResult) {
                    checkValue = fixedCheckValue();
                    checkResult = 89;
                }

                editor.putString(StringDecoder.decodeWithIndex("", 'k', '\u0001'), encrypted.getEncodedIv());
                return editor.commit();
            }
        }
        return true;
    }
}
