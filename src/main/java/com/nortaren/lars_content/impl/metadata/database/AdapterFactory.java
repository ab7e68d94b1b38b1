package com.nortaren.lars_content.impl.metadata.database;

import android.content.Context;

/**
 * This class enables you to create adapter for the database access.
 * @see MetaDataDatabase
 * @see MetaDataAdapter
 */
public class AdapterFactory {

	/**
	 * Creates a {@link MetaDataAdapter} that implements {@link MetaDataDatabase}.
	 * It allows an access to the data entries needed to communicate with the 
	 * synchronization server.
	 * 
	 * @param context Application context.
	 * @return Adapter for the database access.
	 */
	public static MetaDataDatabase getMetaDataAdapter(Context context) {
		// The returned adapter is not open yet; call open() before any other method, because the
		// database handle is only obtained there.
		return new MetaDataAdapter(context);
	}
}
