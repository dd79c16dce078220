package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

import java.util.Arrays;

/**
 * The keyset a session authenticates with: its number on the card and its keys. A keyset
 * without keys opens a session without authentication or secure messaging.
 */
public class PrivacyKeyset {
    private final byte keyNumber;
    private final SymmetricKeyPair keys;

    public PrivacyKeyset(byte keyNumber, SymmetricKeyPair keys) {
        this.keyNumber = keyNumber;
        this.keys = keys;
    }

    /** The keys in 16 bytes of encryption key followed by 16 bytes of MAC key. */
    public static SymmetricKeyPair keyPair(byte[] keyBytes) {
        // The bytes are split in halves: 32 bytes give two 16-byte keys. An odd length puts the
        // extra byte in the MAC key, and key lengths are not checked here.
        int half = keyBytes.length / 2;
        return new SymmetricKeyPair(
                new SymmetricKeyBc(EncryptionAlgorithm.AES_128, Arrays.copyOf(keyBytes, half)),
                new SymmetricKeyBc(EncryptionAlgorithm.AES_128, Arrays.copyOfRange(keyBytes, half, keyBytes.length)));
    }

    public byte keyNumber() {
        return keyNumber;
    }

    public SymmetricKeyPair keys() {
        return keys;
    }
}
