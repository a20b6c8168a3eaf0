/*
 * Holds the state NDDatabaseUtil shares across setup, connection and upgrade: the storage choice,
 * the cached connection, the create statements, and the parsed columns and saved rows.
 */
package com.velririx.android.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库属性
 */
public class SDDatabaseAttrs {
	protected boolean isSDcardDB = true;
	protected SQLiteDatabase mDB;
	/**
	 * The lowest old version whose rows survive an upgrade; 0 keeps them on every upgrade.
	 */
	protected int minSaveDataVersion = 0;
	protected String[] createDBSql = null;
	protected HashMap<String, HashMap<String, String>> newTables;
	protected HashMap<String,ArrayList<ContentValues>> newTablesValues;
	
	public void setMinSaveDataVersion(int minSaveDataVersion) {
		this.minSaveDataVersion = minSaveDataVersion;
	}
}
