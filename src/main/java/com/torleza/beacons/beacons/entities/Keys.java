/*
 * Holds one key's type, id, common doors and guest door count, with a Keys table name and a
 * column-name constant for each of the four fields.
 */
package com.torleza.beacons.beacons.entities;

public class Keys {

    public final static String TABLE        = "Keys";
    public final static String KEY_keyType      = "keyType";
    public final static String KEY_keyID        = "keyID";
    public final static String KEY_commonDoors  = "commonDoors";
    public final static String KEY_guestDoors   = "guestDoors";


    private String keyType;
    private String keyID;
    private String commonDoors;
    /**
     * guestDoors is an int while the other three fields are strings, so it defaults to 0 rather
     * than null; commonDoors is kept as a single string.
     */
    private int guestDoors;

    public String getKeyType() {
        return keyType;
    }

    public String getKeyID() {
        return keyID;
    }

    public String getCommonDoors() {
        return commonDoors;
    }

    public int getGuestDoors() {
        return guestDoors;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public void setCommonDoors(String commonDoors) {
        this.commonDoors = commonDoors;
    }

    public void setGuestDoors(int guestDoors) {
        this.guestDoors = guestDoors;
    }
}
