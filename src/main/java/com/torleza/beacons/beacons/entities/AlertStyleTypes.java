/*
 * Links the alert style constants to the integers 0, 1 and 2, using a lookup map that a static
 * block fills once when the enum loads.
 */
package com.torleza.beacons.beacons.entities;

import java.util.HashMap;
import java.util.Map;

public enum AlertStyleTypes {
    Normal(0),
    Alert(1),
    Both(2);

    private int value;
    private static Map map = new HashMap<>();

    AlertStyleTypes(int value) {
        this.value = value;
    }

    static {
        for (AlertStyleTypes alertStyleTypes : AlertStyleTypes.values()) {
            map.put(alertStyleTypes.value, alertStyleTypes);
        }
    }

    /**
     * This overload takes the stored int rather than a name: valueOf(2) gives Both, and any int
     * outside 0 to 2, such as 3, gives null.
     */
    public static AlertStyleTypes valueOf(int alertStyleTypes) {
        return (AlertStyleTypes) map.get(alertStyleTypes);
    }

    public int getValue() {
        return value;
    }
}
