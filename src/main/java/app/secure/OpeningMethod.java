/*
 * Maps each app opening method to a BLE opening type; NFC has no BLE type and is paired with null.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

public enum OpeningMethod {
    NFC(null), BLE_TAP(OpeningType.PROXIMITY),
    BLE_TG(OpeningType.MOTION), BLE_SEAMLESS(OpeningType.SEAMLESS),
    BLE_APP(OpeningType.APPLICATION_SPECIFIC);

    private final OpeningType openingType;
    private OpeningMethod(OpeningType openingType) {

        this.openingType = openingType;
    }

    public static OpeningMethod fromName(String name) {
        // Throws IllegalArgumentException when the name does not exactly match a constant.
        return Enum.valueOf(OpeningMethod.class, name);
    }

    public static OpeningMethod fromOpeningType(OpeningType openingType) {

        for (OpeningMethod m : OpeningMethod.values()) {
            // Identity comparison is enough for enum values; a null argument matches NFC because
            // its type is null.
            if (openingType == m.openingType) {
                return m;
            }
        }
        // Reached only for a non-null type that no constant maps to.
        throw new EnumConstantNotPresentException(OpeningMethod.class, openingType.name());
    }
}
