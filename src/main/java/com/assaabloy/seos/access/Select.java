package com.assaabloy.seos.access;

import com.assaabloy.seos.access.domain.Oid;

/**
 * What a session selects: the credential applet alone, or one of its keys (ADFs) too.
 */
public final class Select {
    private final Oid adf;

    private Select(Oid adf) {
        this.adf = adf;
    }

    /**
     * adf stays null, so the session sends only the applet SELECT and skips the ADF select.
     */
    public static Select selectEmptySeos() {
        return new Select(null);
    }

    /**
     * A null oid gives the same selection as selectEmptySeos.
     */
    public static Select extendedSelectAdf(Oid oid) {
        return new Select(oid);
    }

    /** The ADF to select; none for the applet alone. */
    public Oid adf() {
        return adf;
    }
}
