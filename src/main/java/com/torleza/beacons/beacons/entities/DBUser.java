/*
 * Pairs a user name and password with the DBUser table name and column keys for those two values;
 * the class itself does not store anything.
 */
package com.torleza.beacons.beacons.entities;

public class DBUser {

    public final static String TABLE                 = "DBUser";
    /**
     * Unlike CurrentUser and ShowMessage, TAG here comes from this class's own name, "DBUser".
     */
    public static final String TAG                   = DBUser.class.getSimpleName();
    public final static String KEY_UserName          = "UserName";
    public final static String KEY_Password          = "Password";

    private String UserName;
    private String Password;

    public String getUserName() {
        return UserName;
    }

    public String getPassword() {
        return Password;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setPassword(String password) {
        this.Password = password;
    }
}
