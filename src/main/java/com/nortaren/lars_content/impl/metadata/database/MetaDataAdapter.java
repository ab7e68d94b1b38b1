/*
 * Implements the metadata store as two SQLite databases: one for metadata rows keyed by a text id,
 * and one for images reached through an owned image adapter. Each metadata row holds a cover id
 * and a coupon id that point at image rows, and reading a row resolves both into filenames through
 * that adapter. Call open first, as it opens both databases; close, clear and drop then act on
 * both, image side first.
 */
package com.nortaren.lars_content.impl.metadata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortaren.lars_content.MediaItem;
import com.nortaren.lars_content.impl.metadata.AndroidMetadataEntry;
import com.nortaren.lars_content.impl.metadata.Coupon;

import java.util.ArrayList;
import java.util.List;

class MetaDataAdapter implements MetaDataDatabase {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private ImageAdapter imageAdapter;
	private Context context;

	public MetaDataAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * The image adapter is opened first, because reading any metadata row also queries it.
	 */
	public MetaDataAdapter open() throws SQLException {
		imageAdapter = new ImageAdapter(context);
		imageAdapter.open();

		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		imageAdapter.close();
		dbHelper.close();
	}

	/**
	 * SQLite REPLACE removes any row with the same _id before inserting, so writing one id twice
	 * leaves a single row holding the latest values.
	 */
	public void replace(AndroidMetadataEntry entry) {
		ContentValues values = createContentValues(entry);
		db.replace(MetaDataTable.TABLE_NAME, null, values);
	}

	public List<AndroidMetadataEntry> getAll() {
		Cursor cursor = db.query(true, MetaDataTable.TABLE_NAME, null, null,
				null, null, null, null, null);

		List<AndroidMetadataEntry> metaDataEntrys = new ArrayList<AndroidMetadataEntry>();

		try {
			if (cursor != null) {
				// moveToNext starts before the first row, so the loop visits every row and an
				// empty table yields an empty list.
				while (cursor.moveToNext()) {
					metaDataEntrys.add(getEntry(cursor));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return metaDataEntrys;
	}

	public AndroidMetadataEntry get(String id) {
		AndroidMetadataEntry d = null;
		Cursor cursor = db.query(true, MetaDataTable.TABLE_NAME, null,
				MetaDataTable.COL_ID + " = ?", new String[] { id }, null, null,
				null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				d = getEntry(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return d;
	}

	public void delete(String id) {
		
		db.delete(MetaDataTable.TABLE_NAME,
				MetaDataTable.COL_ID + " = ?", new String[] { id });
	}

	/**
	 * With no ids, every stored entry counts as stale. Otherwise it selects rows whose id is not
	 * among the given ones. For example, retainIds {"a","b"} gives "NOT IN (?,?)", and with rows
	 * a, b and c stored it returns only c.
	 */
	public List<AndroidMetadataEntry> getDepreciatedEntries(String... retainIds) {
		List<AndroidMetadataEntry> entries = null;
		if (retainIds == null || retainIds.length == 0) {
			entries = getAll();
		} else { // retainIds contains ids which will be updated. Return all ids which are in the database but not in retainIds
			entries = new ArrayList<AndroidMetadataEntry>();
			Cursor cursor = null;
			try {
				StringBuilder wildcards = new StringBuilder();
				for (int i = 0; i < retainIds.length; i++) {
					// A comma goes before every placeholder except the first, so n ids give n
					// question marks.
					if (i > 0)
						wildcards.append(",");
					wildcards.append("?");
				}

				String q = "SELECT * FROM " + MetaDataTable.TABLE_NAME + " WHERE "
						+ MetaDataTable.COL_ID + " NOT IN ("
						+ wildcards.toString() + ")";
				// The ids are bound to the placeholders, never spliced into the SQL.
				cursor = db.rawQuery(q, retainIds);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						entries.add(getEntry(cursor));
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return entries;
	}

	public void clear() {
		imageAdapter.clear();
		db.delete(MetaDataTable.TABLE_NAME, null, null);
	}

	/**
	 * The image database is dropped first. This one is then closed if still open, and its file,
	 * named after the metadata table, is deleted.
	 */
	public void drop() {
		imageAdapter.drop();
		if (db.isOpen()) {
			close();
		}
		context.deleteDatabase(MetaDataTable.TABLE_NAME);
	}


	/**
	 * Counts only the cover column, so an image used solely as a coupon counts 0 here.
	 */
	public int getImageUsage(long coverId) {
		Cursor cursor = null;
		int cnt = 0;
		try {

			String q = "SELECT COUNT(" + MetaDataTable.COL_ID + ") FROM " + MetaDataTable.TABLE_NAME + " WHERE " + MetaDataTable.COL_COVER_ID + " = ?";
			cursor = db.rawQuery(q, new String[]{Long.toString(coverId)});
			cursor.moveToFirst();

			cnt = cursor.getInt(0);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return cnt;
	}
	
	@Override
	public long getImageId(String url) {
		ImageAdapter.ImageDBEntry entry = imageAdapter.get(url);
		return entry != null ? entry.getId() : -1;
	}
	
	@Override
	public long insertImage(String localFilename, String remoteFilename) {
		ImageAdapter.ImageDBEntry entry = new ImageAdapter.ImageDBEntry();
		entry.setLocalFilename(localFilename);
		entry.setRemoteFilename(remoteFilename);
		return imageAdapter.insert(entry);
	}
	
	@Override
	public void deleteImage(long coverId) {
		imageAdapter.delete(coverId);
	}

	/**
	 * The keys match MetaDataTable's column names. Their order here does not matter, but getEntry
	 * reads by position.
	 */
	private ContentValues createContentValues(AndroidMetadataEntry entry) {
		ContentValues values = new ContentValues();
		values.put(MetaDataTable.COL_ID, entry.getId());
		values.put(MetaDataTable.COL_TITLE, entry.getTitle());
		values.put(MetaDataTable.COL_ARTIST, entry.getArtistName());
		values.put(MetaDataTable.COL_SHOPLINK, entry.getShoplink());
		
		// FP
		values.put(MetaDataTable.COL_LOCAL_FP, entry.getFilename());
		values.put(MetaDataTable.COL_REMOTE_FP, entry.getFingerprintRemoteUrl());
		
		// Cover; set default id
		values.put(MetaDataTable.COL_COVER_ID, entry.getDefaultCoverId());
		
		
		values.put(MetaDataTable.COL_COUPON_ID, entry.getDefaultCouponId());
		
		return values;
	}

	/**
	 * Columns are read by position 0 to 7, in the create statement's column order, so reordering
	 * the table shifts every field. Each entry built here is marked as remote in origin.
	 */
	private AndroidMetadataEntry getEntry(Cursor cursor) {
		AndroidMetadataEntry entry = new AndroidMetadataEntry();
		entry.setId(cursor.getString(0));
		entry.setTitle(cursor.getString(1));
		entry.setArtistName(cursor.getString(2));
		entry.setShoplink(cursor.getString(3));
		entry.setFilename(cursor.getString(4));
		entry.setFingerprintRemoteUrl(cursor.getString(5));
		entry.setOrigin(MediaItem.Origin.remote);
		
		// A cover id with no matching image row gives a default cover id of -1 and null cover
		// filenames.
		long coverId = cursor.getLong(6);
		ImageAdapter.ImageDBEntry coverEntry = imageAdapter.get(coverId);
		if(coverEntry != null) {
			entry.setDefaultCoverId(coverEntry.getId());
			entry.setCoverImageLocalFilename(coverEntry.getLocalFilename());
			entry.setCoverImageRemoteUrl(coverEntry.getRemoteFilename());
		} else {
			entry.setDefaultCoverId(-1);
			entry.setCoverImageLocalFilename(null);
			entry.setCoverImageRemoteUrl(null);
		}
		
		// The coupon id is resolved against the same image table. A found row yields a new Coupon
		// whose filename is the image's local filename; otherwise couponId becomes -1 and no
		// coupon is set.
		long couponId = cursor.getLong(7);
		ImageAdapter.ImageDBEntry couponEntry = imageAdapter.get(couponId);
		if(couponEntry != null) {
			entry.couponId = couponEntry.getId();
			entry.setCoupon(new Coupon());
			entry.getCoupon().setFilename(couponEntry.getLocalFilename());
			entry.setCouponImageLocalFilename(couponEntry.getLocalFilename());
			entry.setCouponImageRemoteUrl(couponEntry.getRemoteFilename());
		} else {
			entry.couponId = -1;
			entry.setCoupon(null);
		}
		
		return entry;
	}

	/**
	 * The helper opens the metadata database under the table's name and version, separate from the
	 * image database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, MetaDataTable.TABLE_NAME, null,
					MetaDataTable.TABLE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			MetaDataTable.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			MetaDataTable.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
