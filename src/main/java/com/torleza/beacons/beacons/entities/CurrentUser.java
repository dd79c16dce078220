/*
 * Holds one user's id, name, password, fingerprint preference and session id, plus the CurrentUser
 * table name and column-name constants. The constants cover four of the five fields; there is no
 * key for UserId.
 */
package com.torleza.beacons.beacons.entities;

public class CurrentUser {

    public static final String TABLE            = "CurrentUser";
    /**
     * Built from Settings rather than this class, so TAG reads "Settings".
     */
    public static final String TAG              = Settings.class.getSimpleName();
    public static final String KEY_UserName     = "UserName";
    public static final String KEY_Password     = "Password";
    public static final String KEY_AskForFingerPrint = "AskForFingerPrint";
    public static final String KEY_SessionId = "SessionId";

    private String UserId;
    private String UserName;
    private String Password;
    /**
     * A primitive, so it is false until setAskForFingerPrint is called; the other four fields
     * start null.
     */
    private boolean AskForFingerPrint;
    private String SessionId;

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getPassword() {
        return Password;
    }

    public boolean getAskForFingerPrint() {
        return AskForFingerPrint;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public void setAskForFingerPrint(boolean askForFingerPrint) {
        this.AskForFingerPrint = askForFingerPrint;
    }

    public void setSessionId(String sessionId) {
        this.SessionId = sessionId;
    }
}
