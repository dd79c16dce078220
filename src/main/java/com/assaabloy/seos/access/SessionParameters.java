/*
 * Holds the selection and keyset a session is opened with; the Builder collects them through
 * chained setters and build() fixes them in an immutable instance.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.PrivacyKeyset;

/**
 * How a session is opened: what it selects and which keyset it authenticates with.
 */
public final class SessionParameters {
    private final Select selection;
    private final PrivacyKeyset privacyKeyset;

    private SessionParameters(Select selection, PrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    public Select selection() {
        return selection;
    }

    public PrivacyKeyset privacyKeyset() {
        return privacyKeyset;
    }

    public static class Builder {
        /**
         * Unless setSelection is called, the selection is this default; the keyset has no default
         * and stays null if setPrivacyKeyset is never called.
         */
        private Select selection = Select.selectEmptySeos();
        private PrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(PrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current fields, so one builder can
         * produce several parameter sets.
         */
        public SessionParameters build() {
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
