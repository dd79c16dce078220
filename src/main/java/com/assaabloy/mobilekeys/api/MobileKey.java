/*
 * Builds an immutable snapshot of one key from its OID and its metadata record. Each metadata
 * field is copied into a plain field, and the two epoch-millisecond dates become UTC calendars. A
 * null metadata is replaced by an all-null record, so the constructor does not fail and every
 * field except the identifier is then null. The nested Identifier wraps the OID and gives its text
 * value, which toString prints next to the label.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A key on the credential, with what the key service wrote about it. Plain fields, so the key
 * survives a JSON round trip.
 */
public class MobileKey {
    private final Identifier identifier;
    private final String externalId;
    private final String label;
    private final String type;
    private final String issuer;
    private final String cardNumber;
    private final Calendar beginDate;
    private final Calendar endDate;
    private final String configurationURL;
    private final String readbackURL;

    /** The key's ADF: its OID, and the OID as text. */
    public static class Identifier {
        private final Oid oid;

        public Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }

        public String value() {
            return oid.value();
        }
    }

    public MobileKey(Oid oid, Metadata metadata) {
        // With a null metadata every getter below returns null, and both dates stay null because
        // toCalendar passes null through.
        Metadata data = metadata != null ? metadata : new Metadata(null, null, null, null, null, null, null, null, null);
        this.identifier = new Identifier(oid);
        this.externalId = data.getExternalId();
        this.label = data.getLabel();
        this.type = data.getType();
        this.issuer = data.getIssuer();
        this.cardNumber = data.getCardNumber();
        this.beginDate = toCalendar(data.getBeginDate());
        this.endDate = toCalendar(data.getEndDate());
        this.configurationURL = data.getConfigurationUrl();
        this.readbackURL = data.getReadbackUrl();
    }

    /**
     * Turns milliseconds since the epoch into a Calendar in the UTC zone. A null stays null, so a
     * missing date is never mistaken for the epoch; 0 gives a calendar at the epoch itself, and
     * 86400000 gives one day later at midnight UTC.
     */
    private static Calendar toCalendar(Long millis) {
        if (millis == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Calendar getBeginDate() {
        return beginDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getConfigurationURL() {
        return configurationURL;
    }

    public String getReadbackURL() {
        return readbackURL;
    }

    @Override
    public String toString() {
        // Reads the OID text through the identifier, so this needs the OID given to the
        // constructor to be non-null; a null label prints as "null".
        return "MobileKey " + identifier.value() + " (" + label + ")";
    }
}
