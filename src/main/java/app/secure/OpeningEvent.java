/*
 * Defines the contract for an opening-related event: numeric metrics, a free-form details map and
 * a type. Each OpeningEventType constant carries a human-readable label that is separate from its
 * constant name.
 */
package app.secure;

import java.util.Map;

public interface OpeningEvent {

    Map<String, ? extends Number> getMetrics();
    Map<String, Object> getDetails();
    OpeningEventType getType();

    enum OpeningEventType {
        UNLOCK("Unlock"),
        UNLOCK_FAILED("Unlock failed"),
        KEY_ISSUED("Key issued"),
        KEY_REVOKED("Key revoked"),
        KEY_UPDATED("Key updated"),
        CORRUPT_ENCRYPTION_KEY("Corrupt encryption key"),
        STARTED("Started"),
        PERSONALIZATION("Personalization"),
        PERSONALIZATION_FAILED("Personalization failed"),
        SETUP_INIT("Setup INIT"),
        SETUP_CDM("Setup CDM"),
        SETUP_AKE_1("Setup AKE Challenge"),
        SETUP_AKE_2(""),
        SETUP_AKE_OVERFLOW("Setup AKE Overflow"),
        SETUP_PERSONALIZE("Setup PERSONALIZE");

        final private String label;

        OpeningEventType(String label) {
            this.label = label;
        }

        /**
         * Looks up by constant name, not by label. For example, "KEY_ISSUED" resolves, while "Key
         * issued" throws IllegalArgumentException.
         */
        public static OpeningEventType fromName(String name) {
            return OpeningEventType.valueOf(OpeningEventType.class, name);
        }

        public String getLabel() {
            return label;
        }
    }

}
