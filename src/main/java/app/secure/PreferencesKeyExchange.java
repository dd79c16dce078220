package app.secure;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesKeyExchange extends ApduChunkCodec implements ChunkCodec {

    private static final Logger LOG = LoggerFactory.getLogger(PreferencesKeyExchange.class);
    private static final int KEY_SIZE_BITS = 128;
    // Shared state updated by the consistency checks spread over this class.
    public static int modulus = 2;
    public static int counter = 60;
    public static int flagSeed = 1;
    public static int pivot;
    private static String decodedLabel = "";
    private static String decodedTag = "";
    private final SharedPreferences prefs;

    static {
        decodedLabel = StringDecoder.decodeByTable(decodedLabel, 'w', '\u00c8', '\0');
        String pendingTag = decodedTag;
        int seed = getPivot();
        if (seed * (getStep() + seed) % modulus != 0) {
            counter = getPivot();
            pivot = getPivot();
        }
        decodedTag = StringDecoder.decodeWithIndex(pendingTag, '\u0014', '\u0004');
    }

    public PreferencesKeyExchange(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @TargetApi(19)
    private EncryptedValue encryptBytes(byte[] data, Key key, String keyAlias) {
        try {
            Cipher cipher = newCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = runCipher(cipher, data);
            return new EncryptedValue(encrypted, cipher.getIV(), keyAlias);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            String description;
            if (key == null) {
                description = StringDecoder.decodeWithIndex("", '|', '\0') + keyAlias;
                if ((counter + getStep()) * counter % modulus != pivot) {
                    counter = 87;
                    pivot = getPivot();
                }
            } else {
                description = StringDecoder.decodeWithIndex("", 'y', '\u0001') + keyAlias +
                        StringDecoder.decodeByTable("", '\u00c2', '#', '\u0003') + key.getAlgorithm() +
                        StringDecoder.decodeWithIndex("", '\u00cf', '\0') + key.getFormat() +
                        StringDecoder.decodeByTable("", 'D', '\u00c0', '\u0002') + (key.getEncoded() != null ? key.getEncoded().length : (StringDecoder.decodeWithIndex("", 'p', '\u0001')));
            }
            throw new RuntimeException(description, e);
        }
    }

    @TargetApi(19)
    private byte[] decryptBytes(byte[] encrypted, Key key, byte[] iv) {
        try {
            Cipher cipher = newCipher();
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return runCipher(cipher, encrypted);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | IOException e) {
            Throwable th = e;
            if (((counter + flagSeed) * counter) % modulus != pivot) {
                counter = 60;
                pivot = getPivot();
            }
            if (th instanceof InvalidKeyException) {
                MobileKeys mk = MobileKeysApi.getInstance().getMobileKeys();
                if (mk instanceof StateListenerProvider) {
                    // Report the unusable key to the running session.
                    ((StateListenerProvider) mk).getStateListener().onResult(new CorruptEncryptionKeyException());
                }
            }
            throw new RuntimeException(th);
        }
    }

    public static int getDispatchModulus() {
        return 2;
    }

    public static int getPivot() {
        return 11;
    }

    private static KeyStore getKeyStore() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(StringDecoder.decodeWithIndex("", '\u00f4', '\u0003'));
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            ApiException apiException = new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            if (counter * (flagSeed + counter) % getDispatchModulus() != 0) {
                counter = getPivot();
                pivot = 25;
            }
            throw apiException;
        }
    }

    private static final byte[] runCipher(Cipher cipher, byte[] input) throws IOException {
        InputStream in = null;
        CipherOutputStream cout = null;
        ByteArrayOutputStream bout = null;
        try {
            in = new ByteArrayInputStream(input);
            bout = new ByteArrayOutputStream();
            cout = new CipherOutputStream(bout, cipher);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                cout.write(buffer, 0, count);
                if (counter * (flagSeed + counter) % modulus != 0) {
                    counter = getPivot();
                    pivot = 91;
                }
            }
            in.close();
            bout.close();
            cout.close();

            return bout.toByteArray();
        } finally {
            if (cout != null) cout.close();
        }
    }

    public static int getStep() {
        return 1;
    }

    public boolean containsKey(String keyAlias) {
        if (counter * (flagSeed + counter) % getDispatchModulus() != 0) {
            counter = getPivot();
            pivot = getPivot();
        }
        try {
            return getKeyStore().containsAlias(keyAlias);
        } catch (KeyStoreException e) {
            return false;
        }
    }

    @Override
    public String ensureKeyAlias(String keyName) {
        try {
            String alias = StorageKey.valueOfOrDefault(keyName, StorageKey.DEFAULT).getMappedKey().name();
            deleteKey(alias);
            loadKey(alias);
            return alias;
        } catch (Exception e) {
            if (counter * (flagSeed + counter) % modulus != 0) {
                counter = getPivot();
                pivot = getPivot();
            }
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    public void deleteKey(String keyAlias) {
        try {
            if (!containsKey(keyAlias)) return;

            if (((counter + flagSeed) * counter) % getDispatchModulus() != pivot) {
                counter = 65;
                pivot = getPivot();
            }
            KeyStore keyStore = getKeyStore();
            keyStore.deleteEntry(keyAlias);
        } catch (KeyStoreException e) {
            LOG.warn(StringDecoder.decodeWithIndex("", '}', '\u0003'), e);
        }
    }

    public Key loadKey(String keyAlias) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        KeyStore keyStore = getKeyStore();
        if (((counter + flagSeed) * counter) % modulus != pivot) {
            counter = 7;
            pivot = 45;
        }
        Key key = keyStore.getKey(keyAlias, null);
        if ((key == null) || (!keyStore.containsAlias(keyAlias))) {
            key = generateKey(keyAlias);
        }
        return key;
    }

    @Override
    public boolean requiresUserAuth() {
        return false;
    }

    @Override
    public EncryptedValue encrypt(byte[] data, String keyName) {
        try {
            if (counter * (flagSeed + counter) % modulus != 0) {
                counter = getPivot();
                flagSeed = 79;
            }

            String keyId = StorageKey.valueOfOrDefault(keyName, StorageKey.DEFAULT).name();
            Key key = loadKey(keyId);
            return encryptBytes(data, key, keyId);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public byte[] decrypt(EncryptedValue encryptedValue) {
        try {
            String nodeName = encryptedValue.getKeyAlias();
            Key key = loadKey(nodeName);

            if (counter * (flagSeed + counter) % modulus != 0) {
                counter = 66;
                flagSeed = 44;
            }

            return decryptBytes(encryptedValue.getData(), key, encryptedValue.getNonce());
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    @Override
    public void clearAll() {
        try {
            for (StorageKey storageKey : StorageKey.values()) {
                deleteKey(storageKey.name());
            }
            String prefsKey = StringDecoder.decodeWithIndex("", 'y', '\u0002');
            prefs.edit().remove(prefsKey).commit();
        } catch (Exception e) {
            ApiException apiException = new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
            if (((getPivot() + flagSeed) * getPivot()) % modulus != pivot) {
                counter = getPivot();
                pivot = 89;
            }
            throw apiException;
        }
    }

    public Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (((counter + flagSeed) * counter) % modulus != pivot) {
            counter = 78;
            pivot = getPivot();
        }
        return Cipher.getInstance(StringDecoder.decodeWithIndex("", '\u00c4', '\u0002'));
    }

    @TargetApi(23)
    public Key generateKey(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecoder.decodeWithIndex("", '\u00c8', '\u0003'), StringDecoder.decodeWithIndex("", '\u009b', '\u0003'));
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

        if (counter * (flagSeed + counter) % modulus != 0) {
            counter = 94;
            pivot = getPivot();
        }

        KeyGenParameterSpec spec = builder.setBlockModes(StringDecoder.decodeWithIndex("", '\u00fd', '\u0003')).setEncryptionPaddings(StringDecoder.decodeWithIndex("", '\u007f', '\u0001')).setUserAuthenticationRequired(false).setRandomizedEncryptionRequired(false).setKeySize(KEY_SIZE_BITS).build();
        keyGenerator.init(spec);

        return keyGenerator.generateKey();
    }

}
