/*
 * Holds one message record (id, text, wait, minor, proximity type, shown flag, date and user name)
 * with a ShowMessage table name and a column-name constant for each of the eight fields.
 */
package com.torleza.beacons.beacons.entities;

public class ShowMessage {

    public final static String TABLE                 = "ShowMessage";
    /**
     * Built from Settings rather than this class, so TAG reads "Settings".
     */
    public static final String TAG                   = Settings.class.getSimpleName();
    public final static String KEY_Id                = "Id";
    public final static String KEY_Message           = "Message";
    public final static String KEY_Wait              = "Wait";
    public final static String KEY_Minor             = "Minor";
    public final static String KEY_ProximityType     = "ProximityType";
    /**
     * The last three constants use the Key_ prefix instead of KEY_, so a search on one prefix does
     * not find all of them.
     */
    public static final String Key_Showed            = "Showed";
    /**
     * The constant's value is "Date", while the field and its accessors are named Dates.
     */
    public static final String Key_Date              = "Date";
    public static final String Key_Username          = "Username";

    private int Id;
    private String Message;
    private int Wait;
    /**
     * Wait, Minor and ProximityType are primitive ints and start at 0.
     */
    private int Minor;
    private int ProximityType;
    /**
     * A primitive, so a new record starts as not shown (false) until setShowed is called.
     */
    private boolean Showed;
    private String Dates;
    private String Username;

    public int getId() {
        return Id;
    }

    public String getMessage() {
        return Message;
    }

    public int getWait() {
        return Wait;
    }

    public int getMinor() {
        return Minor;
    }

    public int getProximityType() {
        return ProximityType;
    }

    public boolean getShowed() {
        return Showed;
    }

    public String getDates() {
        return Dates;
    }

    public String getUsername() {
        return Username;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public void setWait(int wait) {
        this.Wait = wait;
    }

    public void setMinor(int minor) {
        this.Minor = minor;
    }

    public void setProximityType(int proximityType) {
        this.ProximityType = proximityType;
    }

    public void setShowed(boolean showed) {
        this.Showed = showed;
    }

    public void setDates(String dates) {
        this.Dates = dates;
    }

    public void setUsername(String username) {
        this.Username = username;
    }
}
