/*
 * Holds user preferences in thirteen fields: sound name and URI, seven on/off switches, an id, the
 * main menu, the beacons base URL and the notification alert style. It also declares a Settings
 * table name and one column-name constant for each field. Each constant's string equals the name
 * of its field.
 */
package com.torleza.beacons.beacons.entities;

public class Settings {

    public final static String TABLE                = "Settings";
    public final static String KEY_Sound            = "Sound";
    public final static String KEY_SoundUri         = "SoundUri";
    public final static String KEY_ActiveSound      = "ActiveSound";
    public static final String KEY_ActiveNotification = "ActiveNotification";
    public final static String KEY_ActiveBadge      = "ActiveBadge";
    public final static String KEY_ActiveVibrate    = "ActiveVibrate";
    public static final String KEY_Id               = "Id";
    /**
     * Evaluates to "Settings"; CurrentUser and ShowMessage also take their TAG from this class.
     */
    public static final String TAG                  = Settings.class.getSimpleName();
    public static final String KEY_MainMenu         = "MainMenu";
    public static final String KEY_ActiveFingerprint     = "ActiveFingerprint";
    public static final String KEY_ActiveRememberMe      = "ActiveRememberMe";
    public static final String KEY_BeaconsBaseURL        = "BeaconsBaseURL";
    public static final String KEY_KeysRegistered        = "KeysRegistered";
    /**
     * Each KEY_ value equals the name of the field it pairs with; for example, KEY_ActiveBadge is
     * "ActiveBadge" for ActiveBadge.
     */
    public static final String KEY_NotificationAlertStyle    = "NotificationAlertStyle";

    /**
     * Sound and SoundUri are independent strings, so setting one does not update the other.
     */
    private String Sound;
    private String SoundUri;
    /**
     * All seven boolean switches are primitives, so a new Settings has every one of them false
     * until its setter runs.
     */
    private boolean ActiveSound;
    private boolean ActiveNotification;
    private boolean ActiveBadge;
    private boolean ActiveVibrate;
    /**
     * Primitive int, so Id starts at 0, as NotificationAlertStyle does.
     */
    private int  Id;
    /**
     * MainMenu is a plain string and starts null, as BeaconsBaseURL does.
     */
    private String MainMenu;
    private boolean ActiveFingerprint;
    private boolean ActiveRememberMe;
    private String BeaconsBaseURL;
    private boolean KeysRegistered;
    /**
     * Stored as an int; AlertStyleTypes.valueOf(int) turns 0 into Normal, 1 into Alert and 2 into
     * Both, and any other value into null.
     */
    private int NotificationAlertStyle;

    /**
     * Returns 0 when setNotificationAlertStyle has not been called, and 0 converts to Normal.
     */
    public int getNotificationAlertStyle() { return NotificationAlertStyle; }

    public boolean getActiveRememberMe() {
        return ActiveRememberMe;
    }

    public boolean getActiveFingerprint() {
        return ActiveFingerprint;
    }

    public boolean getActiveVibrate() {
        return ActiveVibrate;
    }

    public String getMainMenu() {
        return MainMenu;
    }

    public int getId() {
        return Id;
    }

    public String getSound() {
        return Sound;
    }

    public String getSoundUri() {
        return SoundUri;
    }

    /**
     * Written on one line, but it reads ActiveSound exactly as the other getters read their
     * fields.
     */
    public boolean getActiveSound() { return ActiveSound; }

    public boolean getActiveNotification() {
        return ActiveNotification;
    }

    public boolean getActiveBadge() {
        return ActiveBadge;
    }

    public String getBeaconsBaseURL() {
        return BeaconsBaseURL;
    }

    public boolean getKeysRegistered() {
        return KeysRegistered;
    }

    public void setActiveFingerprint(boolean activeFingerprint) {
        this.ActiveFingerprint = activeFingerprint;
    }

    public void setActiveRememberMe(boolean activeRememberMe) {
        this.ActiveRememberMe = activeRememberMe;
    }

    public void setActiveVibrate(boolean activeVibrate) {
        this.ActiveVibrate = activeVibrate;
    }

    public void setMainMenu(String mainMenu) {
        this.MainMenu = mainMenu;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public void setSound(String sound) {
        this.Sound = sound;
    }

    public void setSoundUri(String soundUri) {
        this.SoundUri = soundUri;
    }

    /**
     * Stores the flag unchanged; none of the setters checks or normalizes its input.
     */
    public void setActiveSound(boolean activeSound) {  this.ActiveSound = activeSound; }

    public void setActiveNotification(boolean activeNotification) {
        this.ActiveNotification = activeNotification;
    }

    public void setActiveBadge(boolean activeBadge) {
        this.ActiveBadge = activeBadge;
    }

    public void setBeaconsBaseURL(String beaconsBaseURL) {
        this.BeaconsBaseURL = beaconsBaseURL;
    }

    public void setKeysRegistered(boolean keysRegistered) {
        this.KeysRegistered = keysRegistered;
    }

    /**
     * Accepts any int, including values outside 0 to 2 that have no AlertStyleTypes constant.
     */
    public void setNotificationAlertStyle(int notificationAlertStyle) {
        this.NotificationAlertStyle = notificationAlertStyle;
    }
}
