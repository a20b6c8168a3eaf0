/*
 * Manages one SQLite database kept either in a given directory, through SDDatabaseUtil on
 * SDSQLiteOpenHelper, or in the app's default database location, through SysDatabaseUtil. initDB
 * must run first: it stores the create statements and picks the helper. getDatabaseConn then opens
 * a writable connection and caches it in mDB. When a database opens with a newer version, either
 * helper calls upgradeDB on the shared instance. That method lists the app's tables, drops them
 * and recreates them from the create statements; when oldVersion is at least minSaveDataVersion,
 * it saves the rows first and reinserts them afterwards, limited to the columns the new statements
 * declare.
 */
package com.velririx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 数据库管理类
 */
public class NDDatabaseUtil extends SDDatabaseAttrs {
	/**
	 * Created on the first getInstance call; both helpers' onUpgrade reach the upgrade logic
	 * through this same instance.
	 */
	private static NDDatabaseUtil instance = null;
	private SysDatabaseUtil sysDatabaseUtil;
	private SDDatabaseUtil sdDatabaseUtil;

	public static NDDatabaseUtil getInstance() {
		if (instance == null) {
			instance = new NDDatabaseUtil();
		}
		return instance;
	}

	/**
	 * Stores createSql for onCreate and for column parsing during upgrades, and chooses storage by
	 * b: true creates dirPath with any missing parents and builds the directory helper, false uses
	 * the default location and ignores dirPath. No database is opened here.
	 */
	public void initDB(Context context, String dirPath, String dbName,
			String[] createSql, CursorFactory factory, int version, boolean b) {
		isSDcardDB = b;
		createDBSql = createSql;
		if (isSDcardDB) {
			File dbDir = new File(dirPath);
			if (dbDir != null && !dbDir.exists()) {
				dbDir.mkdirs();
			}
			this.sdDatabaseUtil = new SDDatabaseUtil(context, dirPath, dbName,
					factory, version);
		} else {
			this.sysDatabaseUtil = new SysDatabaseUtil(context, dbName, factory,
					version);
		}
	}

	/**
	 * Reuses mDB while it is open; otherwise getWritableDatabase opens it, which runs onCreate or
	 * onUpgrade as the version requires. Any exception, including the one from calling this before
	 * initDB, is only printed, and the last cached value, possibly null, is returned.
	 */
	public SQLiteDatabase getDatabaseConn() {
		try {
			if (isSDcardDB) {
				if (mDB == null || !mDB.isOpen()) {
					mDB = sdDatabaseUtil.getWritableDatabase();
				}
			} else {
				if (mDB == null || !mDB.isOpen()) {
					mDB = sysDatabaseUtil.getWritableDatabase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDB;
	}

	/**
	 * 当操作大型数据库或耗时时，上层必须在异步线程中操作。
	 */
	public void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Every table of the app is dropped and rebuilt; SQLite's own tables and
			// android_metadata stay.
			Cursor tabCursor = db.query("sqlite_master", null, "type = ? AND name NOT LIKE ? AND name != ?",
					new String[] { "table", "sqlite_%", "android_metadata" }, null, null, null);
			ArrayList<String> tableNames = new ArrayList<String>();
			if (tabCursor.moveToFirst()) {
				do {
					String string = tabCursor.getString(tabCursor
							.getColumnIndex("name"));
					tableNames.add(string);
				} while (tabCursor.moveToNext());
			}
			tabCursor.close();
			// With the default minSaveDataVersion of 0 every upgrade keeps data; set to 3, an
			// upgrade from version 2 loses all rows.
			if (oldVersion >= minSaveDataVersion) {
				// Parses the new create statements first, so the saved rows take the new schema's
				// column names and types.
				initNewTableColumns();
				newTablesValues = new HashMap<String, ArrayList<ContentValues>>();
				for (String string : tableNames) {

					Cursor cursor = db.query(string, null, null, null, null,
							null, null);
					if (cursor != null) {
						newTablesValues.put(string,
								initContentValues(string, cursor,
										newTables.get(string)));
					}
					cursor.close();
				}
			}
			for (String tabName : tableNames) {
				String sql = "DROP TABLE IF EXISTS " + tabName;
				db.execSQL(sql);
			}
			// Recreates the tables by running the chosen helper's onCreate on the same db handle.
			createTable(db);

			if (oldVersion >= minSaveDataVersion) {
				Set<String> tablesSet = newTables.keySet();
				// Only tables named in the new statements are refilled; rows of tables the new
				// statements no longer create are not restored.
				for (String table : tablesSet) {
					if (newTablesValues.containsKey(table)) {
						insetListValuesToDB(db, table, null,
								newTablesValues.get(table));
					}
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			// Thrown on, so the helper rolls the upgrade back and keeps the old version.
			throw ex;
		}
	}

	/**
	 * Inserts each saved row with CONFLICT_REPLACE, so a row whose key clashes with one already
	 * inserted replaces it instead of failing. A null or empty list does nothing; an exception
	 * stops the remaining rows of this table and is only printed.
	 */
	private void insetListValuesToDB(SQLiteDatabase db, String table,
			String nullColumnHack, List<ContentValues> values) {
		try {
			if (values != null && values.size() > 0) {
				for (ContentValues contentValues : values) {
					db.insertWithOnConflict(table, nullColumnHack,
							contentValues,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds newTables, mapping each table name to column names and declared types. For "CREATE
	 * TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, size LONG)" the name is note,
	 * and the text between the first "(" and the last ")" splits at commas into three definitions:
	 * _id is left out, title maps to TEXT and size to LONG.
	 */
	private void initNewTableColumns() {
		newTables = new HashMap<String, HashMap<String, String>>();
		if (createDBSql != null) {
			int length = createDBSql.length;
			if (length > 0) {
				String columnName = "";
				for (int i = 0; i < length; i++) {
					HashMap<String, String> table = new HashMap<String, String>();
					// Quotes and square brackets are removed everywhere in the statement, so a
					// name written as [title] or 'title' is stored as title.
					String sql = trimOthers(createDBSql[i]);
					String columns = sql.substring(sql.indexOf("(") + 1,
							sql.lastIndexOf(")"));
					String tabName = sql.substring(0, sql.indexOf("("));
					tabName = tabName.replaceAll(" ", "");
					// "CREATE TABLE note " loses its spaces, becoming "CREATETABLEnote", then its
					// keywords, with any IF NOT EXISTS, leaving "note".
					tabName = tabName.replaceAll("(?i)CREATETABLE(IFNOTEXISTS)?", "");
					String[] column = columns.split(",");
					for (String string : column) {
						string = trimSpace(string);
						String tempString = string.toUpperCase();
						// Autoincrement columns get no entry, so their values are not copied and
						// SQLite assigns new ids when the rows are reinserted.
						if (!tempString.contains("AUTOINCREMENT")) {
							// Splitting on single spaces leaves empty tokens between repeated
							// spaces; the checks below skip them, take the first real token as the
							// name and the second as the type, kept as written, such as
							// VARCHAR(20) with its length.
							String[] name = string.split(" ");
							int nameLength = name.length;
							boolean isNameOk = false;
							boolean isTypeOK = false;
							for (int j = 0; j < nameLength; j++) {
								String namestring = name[j].replace(" ", "");
								if (!isNameOk && !namestring.equalsIgnoreCase("")) {
									columnName = namestring;
									isNameOk = true;
								} else if (isNameOk && !isTypeOK && !namestring.equalsIgnoreCase("")) {
									table.put(columnName, namestring);
									break;
								}
								if (j == nameLength - 1 && isTypeOK && !isTypeOK) {
									table.put(columnName, "NULL");
								}
							}
						}
					}
					newTables.put(tabName, table);
				}
			}
		}
	}

	private void createTable(SQLiteDatabase db) {
		if (isSDcardDB && sdDatabaseUtil != null) {
			sdDatabaseUtil.onCreate(db);
		} else if (!isSDcardDB && sysDatabaseUtil != null) {
			sysDatabaseUtil.onCreate(db);
		}
	}

	/**
	 * Strips leading and trailing characters at or below a space, as String.trim does, so "  title
	 * TEXT\n" becomes "title TEXT"; the same instance comes back when nothing is stripped.
	 */
	private String trimSpace(String string) {
		int len = string.length();
		int st = 0;
		int off = 0;
		char[] val = string.toCharArray();
		while ((st < len) && (val[off + st] <= ' ')) {
			st++;
		}

		while ((st < len) && (val[off + len - 1] <= ' ')) {
			len--;

		}
		return ((st > 0) || (len < string.length())) ? string
				.substring(st, len) : string;
	}

	private String trimOthers(String string) {
		return string.replaceAll("'", "").replaceAll("\\[", "")
				.replaceAll("\\]", "");
	}

	/**
	 * Builds one ContentValues per row, holding only those newColumns entries that also exist in
	 * the old table, so new columns take their defaults on insert. Types match case-insensitively:
	 * LONG and INTEGER are read as long, TEXT and VARCHAR as string, FLOAT, REAL and DOUBLE as
	 * double, BLOB and NULL as bytes, SMALLINT as short; any other type puts nothing for that
	 * column. An exception discards the whole list and returns null, so that table comes back
	 * empty. A non-null cursor is closed here.
	 */
	private ArrayList<ContentValues> initContentValues(String tableName,
			Cursor cursor, HashMap<String, String> newColumns) {
		if (cursor == null) {
			return null;
		}
		ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
		try {
			if (cursor.moveToFirst()) {
				for (;;) {
					ContentValues values = new ContentValues();
					Set<String> keySet = newColumns.keySet();
					for (String key : keySet) {
						int columnIndex = cursor.getColumnIndex(key);
						String type = newColumns.get(key);
						if (columnIndex >= 0) {
							if (type.equalsIgnoreCase("LONG")) {
								values.put(key, cursor.getLong(columnIndex));
							} else if (type.equalsIgnoreCase("TEXT")
									|| type.equalsIgnoreCase("VARCHAR")) {
								values.put(key, cursor.getString(columnIndex));
							} else if (type.equalsIgnoreCase("INTEGER")) {
								values.put(key, cursor.getLong(columnIndex));
							} else if (type.equalsIgnoreCase("FLOAT")
									|| type.equalsIgnoreCase("REAL")) {
								values.put(key, cursor.getDouble(columnIndex));
							} else if (type.equalsIgnoreCase("BLOB")
									|| type.equalsIgnoreCase("NULL")) {
								values.put(key, cursor.getBlob(columnIndex));
							} else if (type.equalsIgnoreCase("DOUBLE")) {
								values.put(key, cursor.getDouble(columnIndex));
							} else if (type.equalsIgnoreCase("SMALLINT")) {
								values.put(key, cursor.getShort(columnIndex));
							}
						}
					}
					valueList.add(values);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			valueList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return valueList;
	}

	/**
	 * Reads createDBSql from the enclosing instance; onCreate runs the statements in array order,
	 * and onUpgrade hands over to upgradeDB on the shared instance.
	 */
	class SDDatabaseUtil extends SDSQLiteOpenHelper {
		public SDDatabaseUtil(Context context, String dirPath, String dbName,
				CursorFactory factory, int version) {
			super(context, dirPath, dbName, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (createDBSql != null) {
				int length = createDBSql.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						db.execSQL(createDBSql[i]);
					}
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			NDDatabaseUtil.getInstance().upgradeDB(db, oldVersion, newVersion);
		}
	}

	/**
	 * Same create and upgrade behaviour as SDDatabaseUtil, for a database in the default location.
	 */
	class SysDatabaseUtil extends SQLiteOpenHelper {
		public SysDatabaseUtil(Context context, String name,
				CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (createDBSql != null) {
				int length = createDBSql.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						db.execSQL(createDBSql[i]);
					}
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			NDDatabaseUtil.getInstance().upgradeDB(db, oldVersion, newVersion);
		}
	}

	public interface CreateDBFileListener {
		/**
		 * 初始化数据脚本
		 */
		public void initSql(SQLiteDatabase db);
	}
}
