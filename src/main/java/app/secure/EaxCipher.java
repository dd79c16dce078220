/*
 * Encrypts and decrypts byte arrays with AES in EAX mode through Bouncy Castle's stream wrappers,
 * and supplies random bytes from SecureRandom for callers to use as nonces. Decryption succeeds
 * only with the same key and nonce that were used to encrypt. Stream failures are rethrown as
 * ApiException with a storage encryption or decryption error code.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class EaxCipher {
    private EaxCipher() {
    }

    public static byte[] randomBytes(int length) {
        byte[] randomBytes = new byte[length];
        new SecureRandom().nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * Output is the ciphertext followed by a 16-byte authentication tag, so it is 16 bytes longer
     * than the input.
     */
    public static byte[] encrypt(byte[] stob, byte[] keyBytes, byte[] nonce) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        KeyParameter keyParam = new KeyParameter(keyBytes);
        // The 128 is the MAC length in bits. The key must be a valid AES key length, otherwise
        // init throws outside the try block.
        CipherParameters params = new AEADParameters(keyParam, 128, nonce);

        cipher.init(true, params);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CipherOutputStream cos = new CipherOutputStream(bos, cipher);
        try {
            cos.write(stob);
            // Closing the cipher stream finishes EAX and writes the tag. Reading the buffer before
            // this would lose the final block and the tag.
            cos.close();
            bos.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        return bos.toByteArray();
    }

    public static byte[] decrypt(byte[] buffer, byte[] keyBytes, byte[] nonce) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        KeyParameter keyParam = new KeyParameter(keyBytes);
        CipherParameters params = new AEADParameters(keyParam, 128, nonce);

        cipher.init(false, params);
        ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        CipherInputStream cis = new CipherInputStream(bis, cipher);

        try {
            // The tag is checked when the stream reaches its end, so a wrong key, nonce or altered
            // buffer fails here and maps to DECRYPTION_FAILED.
            return readAll(cis);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        // The buffer size only sets the read chunk size. Any input length is read in full.
        byte[] data = new byte[16];

        int nRead;
        while(-1 != (nRead = in.read(data))) {
            tmp.write(data, 0, nRead);
        }

        in.close();
        tmp.close();
        return tmp.toByteArray();
    }
}
