/*
 * Lists the supported cipher with its block size, key size in bytes and one-byte identifier, and
 * maps an identifier back to its constant.
 */
package com.assaabloy.seos.access.crypto;

/**
 * The block cipher of a keyset, with the identifier the card and the key derivation use.
 */
public enum EncryptionAlgorithm {
    /**
     * SymmetricKeyBc checks key lengths against keySize, so an AES_128 key must be exactly 16
     * bytes.
     */
    AES_128(16, 16, (byte) 0x09);

    private final int blockSize;
    private final int keySize;
    private final byte algorithmId;

    EncryptionAlgorithm(int blockSize, int keySize, byte algorithmId) {
        this.blockSize = blockSize;
        this.keySize = keySize;
        this.algorithmId = algorithmId;
    }

    public static EncryptionAlgorithm fromId(byte algorithmId) {
        for (EncryptionAlgorithm algorithm : values()) {
            if (algorithm.algorithmId == algorithmId) {
                return algorithm;
            }
        }
        // An identifier matching no constant, which here is anything other than 09, is rejected
        // rather than given a default.
        throw new IllegalArgumentException("Unknown encryption algorithm " + algorithmId);
    }

    public int blockSize() {
        return blockSize;
    }

    public int keySize() {
        return keySize;
    }

    public byte algorithmId() {
        return algorithmId;
    }
}
