package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.util.SeosConstants;

/**
 * The keyset every credential holds from the start, before the key service personalises it.
 */
public class GenesisPrivacyKeyset extends PrivacyKeyset {
    public GenesisPrivacyKeyset() {
        // The key number and the key bytes both come from SeosConstants; keyPair splits the bytes.
        super(SeosConstants.GENESIS_KEY_NUMBER, keyPair(SeosConstants.getGenesisKeys()));
    }
}
