/*
 * Defines the image table's name, version and columns, and the statements that build it. Both
 * filename columns are unique, so one file or URL maps to at most one row, and ids come from
 * autoincrement. An upgrade drops the table and creates it anew, losing every stored image row.
 */
package com.nortaren.lars_content.impl.metadata.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class ImageTable {
	/**
	 * TABLE SPECIFIC PARAMETERS
	 */
	protected static final String TABLE_NAME = "Image";
	
	/**
	 *  IMPORTANT: UPDATE THIS 
	 */
	protected static final int TABLE_VERSION = 2;

	/**
	 * column names
	 */
	protected static final String COL_ID = "_id";
	protected static final String COL_LOCAL_FILENAME = "localFilename";
	protected static final String COL_REMOTE_FILENAME = "remoteFilename";
	 
	// Database creation SQL statement
	protected static final String TABLE_CREATE = "CREATE TABLE `" + TABLE_NAME 
			+ "` (" + "`" + COL_ID + "` INTEGER PRIMARY KEY autoincrement, "
			+ "`" + COL_LOCAL_FILENAME + "` TEXT UNIQUE, "
			+ "`" + COL_REMOTE_FILENAME + "` TEXT UNIQUE);";


	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(MetaDataTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
