/*
 * Defines the metadata table: a text primary key, a required title and artist, an optional shop
 * link and fingerprint filenames, and two integer columns holding image row ids. The adapter's
 * positional cursor reads depend on this column order. An upgrade drops the table and recreates
 * it, discarding all rows.
 */
package com.nortaren.lars_content.impl.metadata.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class MetaDataTable {
	/**
	 * IMPORTANT: UPDATE THIS ID
	 */
	protected static final String TABLE_NAME = "MetaData";

	/**
	 * IMPORTANT: UPDATE THIS VERSION
	 */
	protected static final int TABLE_VERSION = 2;

	/**
	 * column names
	 */
	protected static final String COL_ID = "_id";
	protected static final String COL_TITLE = "title";
	protected static final String COL_ARTIST = "artist";
	protected static final String COL_SHOPLINK = "shoplink";
	/**
	 * The fingerprint columns hold the entry's local filename and its remote URL.
	 */
	protected static final String COL_LOCAL_FP = "localFPFilename";
	protected static final String COL_REMOTE_FP = "remoteFPFilename";
	/**
	 * The cover and coupon columns receive the entry's default cover and coupon ids, and reads
	 * resolve them against the image table's _id.
	 */
	protected static final String COL_COVER_ID = "coverId";
	protected static final String COL_COUPON_ID = "couponId";

	// Database creation SQL statement
	protected static final String TABLE_CREATE = "CREATE TABLE `" + TABLE_NAME
			+ "` (" + "`" + COL_ID + "` TEXT PRIMARY KEY, " + "`" + COL_TITLE
			+ "` TEXT NOT NULL, " + "`" + COL_ARTIST + "` TEXT NOT NULL, "
			+ "`" + COL_SHOPLINK + "` TEXT, " + "`" + COL_LOCAL_FP
			+ "` TEXT, " + "`" + COL_REMOTE_FP + "` TEXT, " + "`"
			+ COL_COVER_ID + "` INTEGER, " + "`" + COL_COUPON_ID
			+ "` INTEGER, FOREIGN KEY(`" + COL_COVER_ID + "`) REFERENCES `"
			+ ImageTable.TABLE_NAME + "`(`" + ImageTable.COL_ID
			+ "`), FOREIGN KEY(`" + COL_COUPON_ID + "`) REFERENCES `"
			+ ImageTable.TABLE_NAME + "`(`" + ImageTable.COL_ID + "`));";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	/**
	 * Runs when the stored version is lower than TABLE_VERSION. Every metadata row is dropped, and
	 * the schema is rebuilt from TABLE_CREATE.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(MetaDataTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
