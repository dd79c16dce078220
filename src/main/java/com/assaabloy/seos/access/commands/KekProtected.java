package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * Data that must be wrapped with the session's key-encryption keys before it is sent.
 */
public interface KekProtected {
    /**
     * Returns nothing, so the wrapped form is held by the implementing object.
     */
    void protect(SymmetricKeyPair kekWrappingKeys);
}
