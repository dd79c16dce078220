/*
 * Stores and reads an app's local state in an SQLite file: a remembered login, the active session
 * user, one settings row, beacon messages shown to the user, and keys. Every public method gets a
 * database from the shared SQLite wrapper with openDatabase and releases it with closeDatabase
 * before returning, and the Add methods call SQLite.initializeInstance(this) first. Message
 * methods first read the CurrentUser table to get the user name that rows are stored and filtered
 * under. Inserting a message gets its id from GetNextShowedMessagesId, which can delete the oldest
 * message to keep the table near 500 rows. UpdateKey and the two-argument UpdateShowedMessage take
 * a database the caller has already opened and leave closing it to the caller.
 */
package com.torleza.beacons.beacons.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torleza.beacons.beacons.entities.CurrentUser;
import com.torleza.beacons.beacons.entities.DBUser;
import com.torleza.beacons.beacons.entities.Keys;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.entities.ShowMessage;
import com.torleza.beacons.beacons.services.SQLiteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Class to handle database operations
 */

@SuppressWarnings("ALL")
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; the schema version (1) is passed in the constructor
     * below.
     */
    private static final String DATABASE_NAME = "gale.db";
    private DBUser dbUser;
    private Settings settings;
    private CurrentUser currentUser;

    public DBHelper(Context context) {
        // Schema version 1: onCreate runs when the file does not exist yet, and onUpgrade runs
        // when the stored version is lower than the number passed here.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Builds the DBUser table statement by concatenation; the pieces give "CREATE TABLE
     * DBUser(UserName  TEXT  ,Password TEXT )", whose extra spaces SQLite ignores.
     */
    public static String CreateUserTable() {
        String create = null;
        String table = "DBUser";
        String username = "UserName ";
        String password = "Password";
        String text = " TEXT ";
        String comma = " ,";

        create = "CREATE TABLE " + table + "("
                + username + text + comma
                + password + text + ")";

        return create;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Registers this helper with the shared SQLite wrapper, as AddUser and several other
        // methods also do before they open the database.
        SQLite.initializeInstance(this);
        // The five table statements come from SQLiteService, not from CreateUserTable in this
        // class, so schema changes for these tables are made there.
        db.execSQL(SQLiteService.CreateUserTable());
        db.execSQL(SQLiteService.CreateSettingsTable());
        db.execSQL(SQLiteService.CreateCurrentUserTable());
        db.execSQL(SQLiteService.CreateShowedMessagesTable());
        db.execSQL(SQLiteService.CreateKeysTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the DBUser, CurrentUser, Settings and ShowMessage tables when the version passed
        // to the constructor rises above the stored one.
        db.execSQL("DROP TABLE IF EXISTS DBUser");
        db.execSQL("DROP TABLE IF EXISTS CurrentUser");
        db.execSQL("DROP TABLE IF EXISTS Settings");
        db.execSQL("DROP TABLE IF EXISTS ShowMessage");
    }

    /**
     * Inserts a user in the database.
     *
     * @param u the user to add
     */
    public void AddUser(DBUser u) {
        // Clearing the table first keeps DBUser to a single row, which fits GetUser reading only
        // the first row.
        DeleteUser();
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserName", u.getUserName());
        contentValues.put("Password", u.getPassword());
        // SQLiteDatabase.insert returns -1 on failure; the result is not checked, so a failed
        // insert leaves the table empty after the delete above.
        db.insert("DBUser", null, contentValues);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Deletes all the users registered that are in the database.
     */
    public void DeleteUser() {
        String sql = "DELETE from DBUser";
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        db.execSQL(sql);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Deletes the user with the given user name.
     *
     * @param userName the user name to delete
     */
    public void DeleteUser(String userName) {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // SQLite compares column names without regard to case, so Username matches the UserName
        // column; String.valueOf turns a null argument into the text "null".
        db.execSQL("DELETE from DBUser WHERE Username = ?", new Object[]{String.valueOf(userName)});
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Get a list of users.
     *
     * @return list of users
     */
    public List<DBUser> GetUser() {
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<DBUser> users = new ArrayList<>();
        DBUser currentDbUser = new DBUser();
        // Columns are found by name with getColumnIndex, so their order in the SELECT does not
        // matter.
        Cursor cursor = db.rawQuery("SELECT UserName,Password FROM DBUser", null);
        // Only the first row is read; an empty table gives an empty list, so callers must check
        // the size before taking element 0.
        if (cursor.moveToFirst()) {
            currentDbUser.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
            currentDbUser.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
            users.add(currentDbUser);
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return users;
    }

    /**
     * Update  the user name and password.
     *
     * @param u the user name and password to be saved in the database
     */
    public void UpdateUser(DBUser u) {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // No WHERE clause: every row in DBUser is rewritten, which after AddUser is the one stored
        // user.
        String sql = "UPDATE DBUser SET Username = ?, Password = ?";
        db.execSQL(sql, new Object[]{String.valueOf(u.getUserName()), String.valueOf(u.getPassword())});
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Insert data into the CurrentUser table, replacing the previous content.
     *
     * @param c current user data
     */
    public void AddCurrentUser(CurrentUser c) {
        // Delete-then-insert keeps CurrentUser to one row; the message methods take the user name
        // from it.
        DeleteCurrentUser();
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", c.getUserId());
        contentValues.put("UserName", c.getUserName());
        contentValues.put("Password", c.getPassword());
        contentValues.put("SessionId", c.getSessionId());
        contentValues.put("AskForFingerPrint", c.getAskForFingerPrint());
        db.insert("CurrentUser", null, contentValues);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Get a list of current users.
     *
     * @return current users
     */
    public List<CurrentUser> GetCurrentUser() {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<CurrentUser> currentUser = new ArrayList<>();
        CurrentUser cUser = new CurrentUser();
        // Reads every row; with AddCurrentUser clearing the table first, this is normally a single
        // row.
        Cursor cursor = db.rawQuery("SELECT UserId,UserName,Password,SessionId,AskForFingerPrint FROM CurrentUser", null);
        if (cursor.moveToFirst()) {
            do {
                cUser.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
                cUser.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                cUser.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                cUser.setSessionId(cursor.getString(cursor.getColumnIndex("SessionId")));
                // The flag is read as an integer, and any nonzero value counts as true.
                cUser.setAskForFingerPrint(cursor.getInt(cursor.getColumnIndex("AskForFingerPrint")) > 0);

                currentUser.add(cUser);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return currentUser;
    }

    /**
     * Update the password and the fingerprint flag of the current user.
     *
     * @param c the password and the fingerprint flag.
     */
    public void UpdateCurrentUser(CurrentUser c) {
        // No WHERE clause: AskForFingerPrint and Password are replaced in every row, while UserId,
        // UserName and SessionId stay as stored. The flag is written as "1" or "0", which
        // GetCurrentUser reads back with > 0.
        SQLite.getInstance().openDatabase()
                .execSQL("UPDATE " + "CurrentUser" + " SET " + "AskForFingerPrint"
                        + " = ?, " + "Password" + " = ?",
                        new Object[]{c.getAskForFingerPrint() ? "1" : "0", String.valueOf(c.getPassword())});
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Deletes the content of the CurrentUser table.
     */
    public void DeleteCurrentUser() {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        db.execSQL("DELETE from CurrentUser");
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Delete all the content of the settings table.
     */
    public void DeleteSettings() {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        db.execSQL("DELETE from Settings");
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Inserts data on a table named Settings.
     *
     * @param s data for the settings table
     */
    public void AddSettings(Settings s) {
        // Clearing first keeps Settings to one row, matching GetSettings, which reads only the
        // first.
        DeleteSettings();
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", s.getId());
        contentValues.put("ActiveFingerprint", s.getActiveFingerprint());
        contentValues.put("ActiveRememberMe", s.getActiveRememberMe());
        contentValues.put("ActiveNotification", s.getActiveNotification());
        contentValues.put("ActiveBadge", s.getActiveBadge());
        contentValues.put("ActiveVibrate", s.getActiveVibrate());
        contentValues.put("ActiveSound", s.getActiveSound());
        contentValues.put("Sound", s.getSound());
        contentValues.put("SoundUri", s.getSoundUri());
        contentValues.put("NotificationAlertStyle", s.getNotificationAlertStyle());
        contentValues.put("KeysRegistered", s.getKeysRegistered());
        contentValues.put("BeaconsBaseURL", s.getBeaconsBaseURL());
        contentValues.put("MainMenu", s.getMainMenu());

        db.insert("Settings", null, contentValues);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Get the stored settings.
     *
     * @return list of settings
     */
    public List<Settings> GetSettings() {
        SQLite.initializeInstance(this);
        List<Settings> settings = new ArrayList<Settings>();
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        Settings tempSettings = new Settings();
        // The column order here differs from AddSettings, but each value is looked up by name, so
        // the order has no effect.
        Cursor cursor = db.rawQuery("SELECT Id,ActiveFingerprint,ActiveRememberMe,ActiveNotification,ActiveBadge,ActiveVibrate,ActiveSound,SoundUri,Sound,NotificationAlertStyle,KeysRegistered,BeaconsBaseURL,MainMenu FROM Settings", null);
        // Only the first row is used; with no stored settings the list is empty and callers must
        // handle that.
        if (cursor.moveToFirst()) {
            tempSettings.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            // Flags are read as integers where any nonzero value is true, so the quoted '1' and
            // '0' written by UpdateSettings map to true and false.
            tempSettings.setActiveFingerprint(cursor.getInt(cursor.getColumnIndex("ActiveFingerprint")) > 0);
            tempSettings.setActiveRememberMe(cursor.getInt(cursor.getColumnIndex("ActiveRememberMe")) > 0);
            tempSettings.setActiveNotification(cursor.getInt(cursor.getColumnIndex("ActiveNotification")) > 0);
            tempSettings.setActiveBadge(cursor.getInt(cursor.getColumnIndex("ActiveBadge")) > 0);
            tempSettings.setActiveVibrate(cursor.getInt(cursor.getColumnIndex("ActiveVibrate")) > 0);
            tempSettings.setActiveSound(cursor.getInt(cursor.getColumnIndex("ActiveSound")) > 0);
            tempSettings.setSoundUri(cursor.getString(cursor.getColumnIndex("SoundUri")));
            tempSettings.setSound(cursor.getString(cursor.getColumnIndex("Sound")));
            tempSettings.setNotificationAlertStyle(cursor.getInt(cursor.getColumnIndex("NotificationAlertStyle")));
            tempSettings.setKeysRegistered(cursor.getInt(cursor.getColumnIndex("KeysRegistered")) > 0);
            tempSettings.setBeaconsBaseURL(cursor.getString(cursor.getColumnIndex("BeaconsBaseURL")));
            tempSettings.setMainMenu(cursor.getString(cursor.getColumnIndex("MainMenu")));

            settings.add(tempSettings);
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return settings;

    }

    /**
     * Update the content of the settings table.
     *
     * @param s settings obtained from the user
     */
    public void UpdateSettings(Settings s) {
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // Boolean flags and the alert style are embedded as quoted literals, while Sound, SoundUri
        // and BeaconsBaseURL are bound as parameters. KeysRegistered, MainMenu and Id are left
        // unchanged, and if no row has the given Id nothing is updated.
        db.execSQL("UPDATE Settings SET " + "ActiveFingerprint"
                + " = '" + (s.getActiveFingerprint() ? "1" : "0") + "', " + "ActiveRememberMe"
                + " = '" + (s.getActiveRememberMe() ? "1" : "0") + "', " + "ActiveNotification"
                + " = '" + (s.getActiveNotification() ? "1" : "0") + "', " + "ActiveBadge"
                + " = '" + (s.getActiveBadge() ? "1" : "0") + "', " + "ActiveVibrate"
                + " ='" + (s.getActiveVibrate() ? "1" : "0") + "', " + "ActiveSound"
                + "='" + (s.getActiveSound() ? "1" : "0") + "', " + "Sound"
                + " = ?, " + "SoundUri" + " = ?, " + "NotificationAlertStyle" + " = '" + s.getNotificationAlertStyle()
                + "', " + "BeaconsBaseURL" + " = ?" + " WHERE Id = '" + s.getId() + "'",
                new Object[]{s.getSound(), s.getSoundUri(), s.getBeaconsBaseURL()});
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Insert data on a table named ShowedMessage.
     *
     * @param s data for the showedMessage table
     */
    public void AddShowedMessage(ShowMessage s) {
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<ShowMessage> listShowed = new ArrayList<>();
        String user = "";
        // GetCurrentUser and GetNextShowedMessagesId each open and close the database on their own
        // while db is held; the id call may also delete the oldest message before this insert.
        List<CurrentUser> cUser = GetCurrentUser();
        int id = GetNextShowedMessagesId();
        // The loop leaves the user name of the last row; with no current user it stays "", and the
        // message is stored under an empty name.
        for (int i = 0; i < cUser.size(); i++) {
            user = cUser.get(i).getUserName();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", id);
        contentValues.put("Minor", s.getMinor());
        contentValues.put("ProximityType", s.getProximityType());
        contentValues.put("Wait", s.getWait());
        contentValues.put("Message", s.getMessage());
        // The date is stored as its toString text; readers parse it back with setDates, and ORDER
        // BY Date compares this stored text.
        contentValues.put("Date", s.getDates().toString());
        contentValues.put("Showed", s.getShowed());
        contentValues.put("Username", user);
        db.insert("ShowMessage", null, contentValues);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Delete one or more values from the showedMessage table.
     *
     * @param id the number of the message to be deleted
     */
    public void DeleteShowedMessage(int id) {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // The id is concatenated into the SQL; since it is an int, only a number can appear there.
        db.execSQL("DELETE FROM ShowMessage WHERE ID =" + id);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Delete the keys with the given key id.
     *
     * @param keyId the id of the key to be deleted
     */
    public void DeleteKeys(String keyId) {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // The key id is bound as a parameter, so every row with exactly that keyID is removed.
        db.execSQL("DELETE FROM Keys WHERE keyID = ?", new Object[]{keyId});
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Get the most recent message of the current user for a proximity type.
     *
     * @param proximityType the proximity type of the message
     * @return list with the last message, if any
     */
    public List<ShowMessage> GetLastShowedMessageByDistance(int proximityType) {
        String user = "";
        // The user name is taken from the last CurrentUser row; with none, the query matches only
        // messages stored with an empty user name.
        List<CurrentUser> cUser = GetCurrentUser();
        for (int i = 0; i < cUser.size(); i++) {
            user = cUser.get(i).getUserName();
        }
        List<ShowMessage> listShowed = new ArrayList<>();
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // Filters by proximity type and current user, orders by the stored date text newest first,
        // and LIMIT 1 returns at most one row.
        Cursor cursor = db.rawQuery("SELECT Id,Minor,ProximityType,Wait,Date,Showed,Username,Message FROM  ShowMessage WHERE ProximityType=" + proximityType + " AND Username= ? ORDER BY Date DESC LIMIT 1", new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            do {
                ShowMessage showed = new ShowMessage();
                showed.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                showed.setMinor(cursor.getInt(cursor.getColumnIndex("Minor")));
                showed.setProximityType(cursor.getInt(cursor.getColumnIndex("ProximityType")));
                showed.setWait(cursor.getInt(cursor.getColumnIndex("Wait")));
                showed.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                String fDate = cursor.getString(cursor.getColumnIndex("Date"));
                // A date that cannot be parsed is printed and the message is still added without
                // it.
                try {
                    showed.setDates(fDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showed.setShowed(cursor.getInt(cursor.getColumnIndex("Showed")) > 0);
                showed.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                listShowed.add(showed);
            } while (cursor.moveToNext());
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return listShowed;
    }

    /**
     * Get number of messages that have never been seen.
     *
     * @return count of messages
     */
    public int GetMessagesWithoutShowCount() {
        List<ShowMessage> listShowed = new ArrayList<>();
        String user = "";
        List<CurrentUser> cUser = new ArrayList<>();
        cUser = GetCurrentUser();
        for (int i = 0; i < cUser.size(); i++) {
            user = cUser.get(i).getUserName();
        }
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // Showed != 1 selects rows stored with 0; a NULL Showed is left out too, because NULL != 1
        // is not true in SQL.
        Cursor cursor = db.rawQuery("Select Id,Minor,ProximityType,Message,Wait,Date,Showed,Username FROM ShowMessage WHERE  Showed!=1 AND Username = ?", new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            do {
                ShowMessage showed = new ShowMessage();
                showed.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                showed.setMinor(cursor.getInt(cursor.getColumnIndex("Minor")));
                showed.setProximityType(cursor.getInt(cursor.getColumnIndex("ProximityType")));
                showed.setWait(cursor.getInt(cursor.getColumnIndex("Wait")));
                showed.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                String fDate = cursor.getString(cursor.getColumnIndex("Date"));
                try {
                    showed.setDates(fDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showed.setShowed(cursor.getInt(cursor.getColumnIndex("Showed")) > 0);
                showed.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                listShowed.add(showed);
            } while (cursor.moveToNext());
        }
        SQLite.getInstance().closeDatabase();
        cursor.close();

        // Only the count is returned; right after SetAllMessagesAsViewed this is 0.
        return listShowed.size();
    }

    /**
     * Get a specific message of the current user by its text, minor and proximity type.
     *
     * @param message       the text of the message
     * @param minor         the minor of the beacon
     * @param proximityType the proximity type of the message
     * @return list with the matching message, if any
     */
    public List<ShowMessage> GetShowedMessageByMessage(String message, int minor, int proximityType) {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<ShowMessage> listShowed = new ArrayList<>();
        String user = "";
        List<CurrentUser> cUser = GetCurrentUser();
        for (int i = 0; i < cUser.size(); i++) {
            user = cUser.get(i).getUserName();
        }
        ShowMessage showed = new ShowMessage();
        // Matches the exact message text plus minor, proximity type and current user; LIMIT 1
        // means the single ShowMessage object is filled at most once, and an empty list means the
        // message was never stored.
        Cursor cursor = db.rawQuery("SELECT Id,Minor,ProximityType,Wait,Date,Showed,Username,Message FROM ShowMessage WHERE ProximityType= " + proximityType + " AND Username=? AND Message= ? AND Minor=" + minor + " LIMIT 1", new String[]{String.valueOf(user), String.valueOf(message)});
        if (cursor.moveToFirst()) {
            do {
                showed.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                showed.setMinor(cursor.getInt(cursor.getColumnIndex("Minor")));
                showed.setProximityType(cursor.getInt(cursor.getColumnIndex("ProximityType")));
                showed.setWait(cursor.getInt(cursor.getColumnIndex("Wait")));
                showed.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                String fDate = cursor.getString(cursor.getColumnIndex("Date"));
                try {
                    showed.setDates(fDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showed.setShowed(cursor.getInt(cursor.getColumnIndex("Showed")) > 0);
                showed.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                listShowed.add(showed);
            } while (cursor.moveToNext());
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return listShowed;
    }

    /**
     * Manage messages posted so there is no repeat values or to free up space from the device.
     *
     * @return the new value for filling the messageShowed database
     */
    public int GetNextShowedMessagesId() {
        List<ShowMessage> showMessageDB = new ArrayList<>();
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // Reads messages of all users in ascending Id order, so the list is sorted by id for the
        // branches below.
        Cursor cursor = db.rawQuery("SELECT Id,Minor,ProximityType,Wait,Date,Showed,Username,Message FROM ShowMessage ORDER BY Id ASC", null);
        if (cursor.moveToFirst()) {
            do {
                ShowMessage showedMessage = new ShowMessage();
                showedMessage.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                showedMessage.setMinor(cursor.getInt(cursor.getColumnIndex("Minor")));
                showedMessage.setProximityType(cursor.getInt(cursor.getColumnIndex("ProximityType")));
                showedMessage.setWait(cursor.getInt(cursor.getColumnIndex("Wait")));
                showedMessage.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                String fDate = cursor.getString(cursor.getColumnIndex("Date"));
                try {
                    showedMessage.setDates(fDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showedMessage.setShowed(cursor.getInt(cursor.getColumnIndex("Showed")) > 0);
                showedMessage.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                showMessageDB.add(showedMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        int idShowedMessage = 1;
        int deletedIndex = 0;

        // With an empty table neither branch runs and the first message gets id 1.
        if (showMessageDB.size() != 0 && !showMessageDB.isEmpty()) {
            // Above 500 stored messages the smallest id is recycled: for ids 1..501 the loop ends
            // at index 0, id 1 is deleted and 1 is returned.
            if (showMessageDB.size() > 500) {
                // Ends on the oldest message, whose id is freed and reused
                for (int i = showMessageDB.size(); i > 0; i--) {
                    idShowedMessage = showMessageDB.get(i - 1).getId();
                }
                // The old row is removed before returning, so the insert that follows in
                // AddShowedMessage does not leave two rows with this id.
                DeleteShowedMessage(idShowedMessage);
            } else {
                // The loop ends on the largest id, and the next id is one more: ids 1,2,3 give 4,
                // and ids 1,7 give 8.
                for (int i = 0; i < showMessageDB.size(); i++) {
                    deletedIndex = showMessageDB.get(i).getId();
                }
                idShowedMessage = deletedIndex + 1;
            }
        }

        return idShowedMessage;
    }

    /**
     * Get a list of messages displayed ordered by date descending.
     *
     * @return list of messages
     */
    public List<ShowMessage> GetShowedMessagesByDateDesc() {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<ShowMessage> listShowed = new ArrayList<ShowMessage>();
        // Messages of all users, newest first by the stored date text.
        Cursor cursor = db.rawQuery("SELECT Id,Minor,ProximityType,Wait,Date,Showed,Message,Username FROM ShowMessage ORDER BY Date DESC", null);
        if (cursor.moveToFirst()) {
            do {
                ShowMessage showed = new ShowMessage();
                showed.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                showed.setMinor(cursor.getInt(cursor.getColumnIndex("Minor")));
                showed.setProximityType(cursor.getInt(cursor.getColumnIndex("ProximityType")));
                showed.setWait(cursor.getInt(cursor.getColumnIndex("Wait")));
                showed.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                String fDate = cursor.getString(cursor.getColumnIndex("Date"));
                try {
                    showed.setDates(fDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showed.setShowed(cursor.getInt(cursor.getColumnIndex("Showed")) > 0);
                showed.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                listShowed.add(showed);
            } while (cursor.moveToNext());
        }
        SQLite.getInstance().closeDatabase();
        cursor.close();
        return listShowed;
    }

    /**
     * Get all the messages displayed.
     *
     * @return list of messages
     */
    public List<ShowMessage> GetShowedMessages() {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<ShowMessage> showMessages = new ArrayList<>();
        // Messages of all users, oldest first by the stored date text.
        Cursor cursor = db.rawQuery("SELECT Id,Minor,ProximityType,Wait,Date,Showed,Username,Message FROM ShowMessage ORDER BY Date", null);
        if (cursor.moveToFirst()) {
            do {
                ShowMessage message = new ShowMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                message.setMinor(cursor.getInt(cursor.getColumnIndex("Minor")));
                message.setProximityType(cursor.getInt(cursor.getColumnIndex("ProximityType")));
                message.setWait(cursor.getInt(cursor.getColumnIndex("Wait")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                String fDate = cursor.getString(cursor.getColumnIndex("Date"));
                try {
                    message.setDates(fDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.setShowed(cursor.getInt(cursor.getColumnIndex("Showed")) > 0);
                message.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                showMessages.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return showMessages;
    }

    /**
     * Get data from Keys table.
     *
     * @return data from Keys table
     */
    public List<Keys> GetKeys() {
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        List<Keys> keys = new ArrayList<>();
        // guestDoors is read as an int and the other key fields as text.
        Cursor cursor = db.rawQuery("SELECT keyID,commonDoors,guestDoors,keyType FROM Keys", null);

        if (cursor.moveToFirst()) {
            do {
                Keys partialKey = new Keys();
                partialKey.setKeyID(cursor.getString(cursor.getColumnIndex("keyID")));
                partialKey.setCommonDoors(cursor.getString(cursor.getColumnIndex("commonDoors")));
                partialKey.setGuestDoors(cursor.getInt(cursor.getColumnIndex("guestDoors")));
                partialKey.setKeyType(cursor.getString(cursor.getColumnIndex("keyType")));
                keys.add(partialKey);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        SQLite.getInstance().closeDatabase();
        return keys;
    }

    /**
     * Inserts data into the key table
     *
     * @param k the key data
     */
    public void AddKey(Keys k) {
        // Unlike AddUser and AddSettings, the table is not cleared first, so each call adds a row.
        SQLite.initializeInstance(this);
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("keyID", k.getKeyID());
        values.put("commonDoors", k.getCommonDoors());
        values.put("guestDoors", k.getGuestDoors());
        values.put("keyType", k.getKeyType());
        db.insert("Keys", null, values);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Update key data.
     *
     * @param key data form the key
     * @param db  the database to update
     */
    public void UpdateKey(Keys key, SQLiteDatabase db) {
        // keyID is set to its own value and also used to find the row, so every row with that
        // keyID receives the other fields. The caller opens and closes db.
        db.execSQL("UPDATE Keys SET " + "keyID" + " = ?,"
                        + "commonDoors" + " = ?," + "guestDoors" + " = ?," + "keyType" + " = ?" + " WHERE keyID = ?",
                new Object[]{key.getKeyID(), key.getCommonDoors(), key.getGuestDoors(), key.getKeyType(), key.getKeyID()});
    }

    /**
     * Update the keys of the user.
     *
     * @param key data from the key
     */
    public void UpdateKeys(Keys key) {
        // Opens the database, delegates to UpdateKey, and closes it afterwards.
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        UpdateKey(key, db);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Update the marked value of showed or not showed.
     *
     * @param currentMessage the current message shown to the user
     * @param db             the database to query
     */
    public void UpdateShowedMessage(ShowMessage currentMessage, SQLiteDatabase db) {
        // The date is bound as String.valueOf(getDates()), the same text form AddShowedMessage
        // stores, or "null" if there is no date. Wait and the Showed flag (1 or 0) are embedded,
        // and the row is found by ID, which matches the Id column regardless of case.
        db.execSQL("UPDATE ShowMessage SET " + "Date" + " = ?,"
                + "Wait" + " =" + currentMessage.getWait() + ","
                + "Showed" + "= " + (currentMessage.getShowed() ? "1" : "0")
                + " WHERE " + "ID" + " = " + currentMessage.getId(),
                new Object[]{String.valueOf(currentMessage.getDates())});
    }

    /**
     * Update the values of a shown message to the user.
     *
     * @param currentMessage message shown to the user
     */
    public void UpdateShowedMessage(ShowMessage currentMessage) {
        // Opens the database around the update, for callers that do not hold one already.
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        UpdateShowedMessage(currentMessage, db);
        SQLite.getInstance().closeDatabase();
    }

    /**
     * Set all messages shown to value 1 (showed)
     */
    public void SetAllMessagesAsViewed() {
        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        // No WHERE clause: every message of every user is marked shown, so
        // GetMessagesWithoutShowCount returns 0 afterwards.
        db.execSQL("UPDATE ShowMessage SET "
                + "Showed" + "= 1");
        SQLite.getInstance().closeDatabase();
    }
}
