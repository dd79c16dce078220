package com.torleza.beacons.beacons.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database connection. The first helper given is kept, and opens are counted, so a
 * nested open and close leave the outer caller's handle open.
 */
public class SQLite {
    private static SQLite instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private SQLite(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * A later call with another helper changes nothing; the first helper stays.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new SQLite(helper);
        }
    }

    /**
     * Throws until initializeInstance has run, as LoginActivity.onCreate does.
     */
    public static synchronized SQLite getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SQLite is not initialized: call initializeInstance first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of nested opens fetches the database; the others share that handle.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // The guard keeps an extra close from driving the count below zero or closing twice.
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }
}
