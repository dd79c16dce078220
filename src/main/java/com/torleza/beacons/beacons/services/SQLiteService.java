/*
 * Supplies the CREATE TABLE statements for the app's local SQLite tables and reads a user back
 * from the CurrentUser table. The create methods are static and only build SQL text, which the
 * caller must execute. GetCurrentUser opens the database through the SQLite singleton, reads the
 * first row and releases the database again.
 */
package com.torleza.beacons.beacons.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torleza.beacons.beacons.data.SQLite;
import com.torleza.beacons.beacons.entities.CurrentUser;
import com.torleza.beacons.beacons.entities.DBUser;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.entities.ShowMessage;

import java.util.ArrayList;
import java.util.List;

public class SQLiteService {

    private DBUser dbUser = new DBUser();
    private CurrentUser currentUser = new CurrentUser();
    private Settings settings = new Settings();
    private ShowMessage showMessage = new ShowMessage();


    /**
     * Builds "CREATE TABLE DBUser(UserName  TEXT  ,Password TEXT )"; the columns have no keys or
     * constraints, so duplicate rows are accepted.
     */
    public static String CreateUserTable() {
        String Query;


        Query = "CREATE TABLE DBUser(";
        Query += "UserName  TEXT  ,";

        Query += "Password TEXT " + ")";

        return Query;
    }

    public static String CreateCurrentUserTable() {
        String Query;

        Query = "CREATE TABLE CurrentUser(";
        Query += "UserId TEXT ,";
        Query += "UserName TEXT ,";

        Query += "Password TEXT ,";

        Query += "SessionId TEXT,";
        // AskForFingerPrint is an INTEGER used as a flag; GetCurrentUser treats any value above
        // zero as true.
        Query += "AskForFingerPrint INTEGER )";


        return Query;
    }

    public static String CreateSettingsTable() {
        String Query;

        Query = "CREATE TABLE Settings(";

        // Boolean settings are INTEGER columns; SoundUri is TEXT holding the
        // "authority|path|scheme" form that AlertNotificationActivity splits.
        Query += " Id INTEGER,";
        Query += "ActiveFingerprint INTEGER,";
        Query += "ActiveRememberMe INTEGER,";
        Query += "ActiveNotification INTEGER,";
        Query += "ActiveBadge  INTEGER,";
        Query += "ActiveVibrate INTEGER,";
        Query += "ActiveSound INTEGER,";

        Query += "Sound TEXT,";
        Query += "SoundUri TEXT,";
        Query += "NotificationAlertStyle INTEGER,";
        Query += "KeysRegistered INTEGER,";
        Query += "BeaconsBaseURL TEXT,";
        Query += "MainMenu TEXT )";

        return Query;
    }

    public static String CreateShowedMessagesTable() {
        String Query;


        Query = "CREATE TABLE ShowMessage(";

        Query += "Id INTEGER,";
        Query += "Minor INTEGER,";
        Query += "ProximityType INTEGER,";
        Query += "Wait INTEGER,";
        Query += "Message TEXT,";
        Query += "Date TEXT,";
        Query += "Showed INTEGER,"; ////// <---- para ver que ya se leyo el mensaje
        Query += "Username TEXT )";
        return Query;
    }

    public static String CreateKeysTable() {
        String Query;

        Query = "CREATE TABLE Keys(";

        Query += "keyType  TEXT  ,";
        Query += "commonDoors  TEXT  ,";
        Query += "guestDoors  INTEGER  ,";
        Query += "keyID TEXT )";


        return Query;
    }


    public CurrentUser GetCurrentUser() {
        Cursor cursor;

        // UserId is not selected, so it is not filled in on the returned user.
        String SelectQuery = "SELECT UserName," +
                "Password," +
                "SessionId," +
                "AskForFingerPrint" +
                " FROM CurrentUser";

        List<CurrentUser> tmpLst = new ArrayList<CurrentUser>();
        CurrentUser user = new CurrentUser();

        SQLiteDatabase db = SQLite.getInstance().openDatabase();
        cursor = db.rawQuery(SelectQuery, null);

        // only the first row is read
        if (cursor.moveToFirst()) {

            user.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
            user.setSessionId(cursor.getString(cursor.getColumnIndex("SessionId")));
            user.setAskForFingerPrint(cursor.getInt(cursor.getColumnIndex("AskForFingerPrint")) > 0);

            tmpLst.add(user);

        }
        // The cursor is closed before the database is handed back to the singleton; the
        // openDatabase call here is paired with one closeDatabase.
        cursor.close();
        SQLite.getInstance().closeDatabase();
        // Returns null when CurrentUser has no rows, so callers must check before use.
        return tmpLst.isEmpty() ? null : tmpLst.get(0);
    }

}
