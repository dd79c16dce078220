package com.assaabloy.seos.access.crypto;

/**
 * A secret key: CBC encryption, with ISO 7816-4 padding when asked, and CMAC.
 */
public interface SymmetricKey {
    EncryptionAlgorithm algorithm();

    /**
     * With pad false, the data must already be a whole number of cipher blocks.
     */
    byte[] encrypt(byte[] data, byte[] iv, boolean pad);

    byte[] decrypt(byte[] data, byte[] iv, boolean pad);

    byte[] cmac(byte[] data);
}
