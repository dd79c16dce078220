/*
 * Implements SymmetricKey with BouncyCastle AES. Each call builds a fresh CBC cipher or CMAC from
 * the stored key copy, so an instance keeps no state between calls. Encryption and decryption
 * share one routine that applies either ISO 7816-4 padding or none.
 */
package com.assaabloy.seos.access.crypto;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A symmetric key on BouncyCastle.
 */
public class SymmetricKeyBc implements SymmetricKey {
    private final EncryptionAlgorithm algorithm;
    private final byte[] key;

    public SymmetricKeyBc(EncryptionAlgorithm algorithm, byte[] key) {
        // The length must match the algorithm exactly, for example 16 bytes for AES_128.
        if (key.length != algorithm.keySize()) {
            throw new IllegalArgumentException("Key must have " + algorithm.keySize() + " bytes");
        }
        this.algorithm = algorithm;
        this.key = key.clone();
    }

    private static BlockCipher engine() {
        return AESEngine.newInstance();
    }

    @Override
    public EncryptionAlgorithm algorithm() {
        return algorithm;
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] iv, boolean pad) {
        return process(true, data, iv, pad);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] iv, boolean pad) {
        return process(false, data, iv, pad);
    }

    private byte[] process(boolean encrypt, byte[] data, byte[] iv, boolean pad) {
        BlockCipher cbc = CBCBlockCipher.newInstance(engine());
        // Without padding the input must be a whole number of blocks, or doFinal fails and the
        // error is wrapped in SeosException; with padding, 20 bytes of plaintext encrypt to 32.
        BufferedBlockCipher cipher = pad ? new PaddedBufferedBlockCipher(cbc, new ISO7816d4Padding()) : new BufferedBlockCipher(cbc);
        // The IV must be one block, 16 bytes; a wrong length fails in init, which sits outside the
        // try, so that error is not wrapped.
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            // When decryption removes padding, getOutputSize is only an upper bound, so the buffer
            // is trimmed to the bytes actually written.
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new SeosException("Cipher failed", e);
        }
    }

    @Override
    public byte[] cmac(byte[] data) {
        CMac mac = new CMac(engine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        // The tag has the cipher's block size, 16 bytes for AES.
        return out;
    }
}
