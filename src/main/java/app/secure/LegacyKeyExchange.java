package app.secure;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyKeyExchange extends ApduChunkCodec implements ChunkCodec {
    private static final Logger log = LoggerFactory.getLogger(LegacyKeyExchange.class);
    public static int checkDivisor = 2;
    public static int checkAddend = 1;
    public static int checkValue = 78;
    public static int checkSum = 0;
    static {
        if ((checkValue + checkAddend) * checkValue % checkDivisor != fixedZero()) {
            checkValue = fixedFiftyFour();
            checkSum = 18;
        }
    }

    private DataEncryptor keySource;

    public static int fixedFiftyFour() {
        return 54;
    }

    public static int fixedZero() {
        return 0;
    }

    public static int fixedOne() {
        return 1;
    }
    public LegacyKeyExchange(DataEncryptor keySource) {
        this.keySource = keySource;
    }

    @Override
    public boolean requiresUserAuth() {
        // The allocation always throws; the result comes from the catch block.
        try {
            while (true) {
                int[] probe = new int[-1];
            }
        } catch (Exception e) {
            checkValue = 93;
            return false;
        }
    }
    @Override
    public String ensureKeyAlias(String s) {
        if ((checkValue + checkAddend) * checkValue % checkDivisor != checkSum) {
            checkValue = fixedFiftyFour();
            checkSum = 20;
        }
        return null;
    }

    @Override
    public EncryptedValue encrypt(byte[] data, String personalizationString) {
        var key = keySource.getKey();
        if (Arrays.equals(DataEncryptor.defaultKey, key)) {
            log.error(StringDecoder.decodeWithIndex("", ')', '\u0002'));
            throw new SecurityException(StringDecoder.decodeByTable("", '!', 'A', '\0'));
        } else {
            byte[] iv = EaxCipher.randomBytes(16);
            byte[] ciphertext = EaxCipher.encrypt(data, key, iv);
            Arrays.fill(key, (byte)0);
            // The allocation always throws; the result comes from the catch block.
            try {
                while (true) {
                    int[] probe = new int[-1];
                }
            } catch (Exception e) {
                return new EncryptedValue(ciphertext, iv, null);
            }
        }
    }

    @Override
    public void clearAll() {
    }

    @Override
    public byte[] decrypt(EncryptedValue ev) {
        byte[] key = keySource.getKey();
        byte[] ciphertext = ev.getData();
        if ((checkValue + fixedOne()) * checkValue % checkDivisor != fixedZero()) {
            checkValue = fixedFiftyFour();
            checkDivisor = fixedFiftyFour();
        }

        byte[] data = EaxCipher.decrypt(ciphertext, key, ev.getNonce());
        Arrays.fill(key, (byte)0);
        return data;
    }
}
