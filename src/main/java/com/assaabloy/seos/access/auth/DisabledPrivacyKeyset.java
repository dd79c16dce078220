package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/**
 * No authentication: the session reads what the selected ADF shows openly.
 */
public class DisabledPrivacyKeyset extends PrivacyKeyset {
    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        // Null keys: the session selects but skips mutual authentication.
        super(keyNumber.number(), null);
    }
}
