/*
 * Stores image records, each a local filename paired with a remote filename, in their own SQLite
 * database, which the nested open helper creates or rebuilds. Call open before any other method,
 * because the database handle is set only there; close and drop release it. Lookups by row id or
 * by remote filename run a query and turn its first row into an entry through one shared cursor
 * reader.
 */
package com.nortaren.lars_content.impl.metadata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ImageAdapter {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	public ImageAdapter(Context ctx) {
		this.context = ctx;
	}

	public ImageAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);

		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure. Both filename columns are
	 * unique, so a duplicate local or remote filename yields -1 and leaves the entry's id unset.
	 */
	public long insert(ImageDBEntry cover) {
		ContentValues values = new ContentValues();
		values.put(ImageTable.COL_LOCAL_FILENAME, cover.getLocalFilename());
		values.put(ImageTable.COL_REMOTE_FILENAME, cover.getRemoteFilename());

		long id = db.insert(ImageTable.TABLE_NAME, null, values);
		if (id > 0)
			cover.setId(id);
		else {
			id = -1;
		}

		return id;
	}

	public ImageDBEntry get(long id) {
		Cursor c = db.query(true, ImageTable.TABLE_NAME, null, ImageTable.COL_ID + "="
				+ id, null, null, null, null, null);
		return getCover(c);
	}
	
	public ImageDBEntry get(String url) {
		// The remote filename is bound as a query argument rather than spliced into the SQL text.
		Cursor c = db.query(true, ImageTable.TABLE_NAME, null, ImageTable.COL_REMOTE_FILENAME + " = ?", new String[] { String.valueOf(url) }, null, null, null, null);
		return getCover(c);
	}

	public void delete(long id) {
		db.delete(ImageTable.TABLE_NAME, ImageTable.COL_ID + "=" + id, null);
	}

	public void clear() {
		db.delete(ImageTable.TABLE_NAME, null, null);
	}

	public void drop() {
		if (db.isOpen()) {
			close();
		}
		// The database file bears the table's name, because the helper opens it under that name.
		context.deleteDatabase(ImageTable.TABLE_NAME);
	}

	/**
	 * Columns are read by position: 0, 1 and 2 follow the create order of id, local filename and
	 * remote filename. Only the first row is used, so an empty result gives null. The cursor is
	 * closed on every path.
	 */
	private ImageDBEntry getCover(Cursor cursor) {
		ImageDBEntry d = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				d = new ImageDBEntry();
				d.setId(cursor.getLong(0));
				d.setLocalFilename(cursor.getString(1));
				d.setRemoteFilename(cursor.getString(2));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return d;
	}
	
	protected static class ImageDBEntry {
		private long id;
		private String localFilename;
		private String remoteFilename;
		

		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		
		public String getLocalFilename() {
			return localFilename;
		}
		
		public void setLocalFilename(String localFilename) {
			this.localFilename = localFilename;
		}
		
		public String getRemoteFilename() {
			return remoteFilename;
		}
		
		public void setRemoteFilename(String remoteFilename) {
			this.remoteFilename = remoteFilename;
		}
	}

	/**
	 * The helper opens the database under the table name and version. A stored version below
	 * TABLE_VERSION runs the table's upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, ImageTable.TABLE_NAME, null,
					ImageTable.TABLE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			ImageTable.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			ImageTable.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
