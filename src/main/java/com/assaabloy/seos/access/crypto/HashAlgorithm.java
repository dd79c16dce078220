package com.assaabloy.seos.access.crypto;

/**
 * The hash of a keyset's session key derivation, with the identifier the card uses.
 */
public enum HashAlgorithm {
    SHA_1((byte) 0x06),
    SHA_256((byte) 0x07);

    private final byte algorithmId;

    HashAlgorithm(byte algorithmId) {
        this.algorithmId = algorithmId;
    }

    /**
     * This maps the second byte of the CD selection answer. An unknown id throws
     * IllegalArgumentException, which SelectionResult.parse reports as malformed.
     */
    public static HashAlgorithm fromId(byte algorithmId) {
        for (HashAlgorithm algorithm : values()) {
            if (algorithm.algorithmId == algorithmId) {
                return algorithm;
            }
        }
        throw new IllegalArgumentException("Unknown hash algorithm " + algorithmId);
    }

    public byte algorithmId() {
        return algorithmId;
    }
}
