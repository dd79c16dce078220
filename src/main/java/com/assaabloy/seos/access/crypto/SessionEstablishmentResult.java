/*
 * Carries an established session's cipher, derived keys and starting send sequence counter as one
 * value.
 */
package com.assaabloy.seos.access.crypto;

/**
 * What a session was established with: algorithm, keys and the initial send sequence counter.
 */
public class SessionEstablishmentResult {
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final KeyDerivationResult derivationResult;
    private final byte[] sendSequenceCounter;

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm, KeyDerivationResult derivationResult, byte[] sendSequenceCounter) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.derivationResult = derivationResult;
        // The counter is copied here and on every read, so a caller that advances its own array
        // never changes the stored starting value.
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public KeyDerivationResult derivationResult() {
        return derivationResult;
    }

    public byte[] sendSequenceCounter() {
        return sendSequenceCounter.clone();
    }
}
