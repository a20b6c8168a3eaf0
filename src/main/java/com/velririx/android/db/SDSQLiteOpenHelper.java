/*
 * getWritableDatabase opens the file at dirPath/dbName and caches the handle until it is closed. A
 * stored version of 0 means a new file and runs onCreate; any other differing value, higher or
 * lower, goes to onUpgrade. The new version is written in the same transaction, so a throwing
 * callback leaves the old version for the next open.
 */
package com.velririx.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * An open helper like SQLiteOpenHelper for a database file in a given folder (the SD card)
 * rather than the app's own database folder: it opens or creates the file, and runs onCreate or
 * onUpgrade in one transaction when the file's version differs.
 */
public abstract class SDSQLiteOpenHelper {

	private final String dirPath;
	private final String dbName;
	private final CursorFactory factory;
	private final int version;
	/**
	 * Returned again while it stays open; a closed one is reopened and checked again.
	 */
	private SQLiteDatabase database;

	public SDSQLiteOpenHelper(Context context, String dirPath, String dbName, CursorFactory factory, int version) {
		this.dirPath = dirPath;
		this.dbName = dbName;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dirPath, dbName), factory);
		int current = db.getVersion();
		if (current != version) {
			db.beginTransaction();
			try {
				// With version 3: a new file reads 0, runs onCreate and is set to 3; a file at 2
				// gets onUpgrade(db, 2, 3).
				if (current == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, current, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}
}
