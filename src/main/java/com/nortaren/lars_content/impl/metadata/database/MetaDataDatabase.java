package com.nortaren.lars_content.impl.metadata.database;

import android.database.SQLException;

import com.nortaren.lars_content.impl.metadata.AndroidMetadataEntry;

import java.util.List;

/**
 * Access to needed data entries.
 */
public interface MetaDataDatabase {

	/**
	 * Opens the database adapter for accessing the database.
	 * 
	 * @throws SQLException Thrown during an SQLException.
	 */
	public MetaDataAdapter open() throws SQLException;

	/**
	 * Closes the database.
	 */
	public void close();

	/**
	 * Replaces data entry with {@link AndroidMetadataEntry#getId() the same id}. 
	 * If none is found, a new one will be inserted.
	 * 
	 * @param entry The data entry that replaces any previous one with
	 * the same id.
	 */
	public void replace(AndroidMetadataEntry entry);

	/**
	 * Get all entries in the database.
	 * 
	 * @return The set of all entries in the database.
	 */
	public List<AndroidMetadataEntry> getAll();

	/**
	 * Get the entry by the given id.
	 * 
	 * @param id Is being compared to the {@link AndroidMetadataEntry#getId() remote id}.
	 * @return A data entry that has a {@link AndroidMetadataEntry#getId() remote id}
	 * matching the given parameter.
	 */
	public AndroidMetadataEntry get(String id);

	/**
	 * Delete the entry that has the same remote id as the parameter provides.
	 * 
	 * @param id The remote id that is matched against the data entries.
	 */
	public void delete(String id);

	/**
	 * Get entries that may not be updated with the currently needed entries
	 * anymore. It is judged by their ids.
	 * 
	 * @param retainIds The set of ids to retain unaltered.
	 * @return A list of {@link AndroidMetadataEntry data entries} whose ids are not 
	 * in the set of remote IDs.
	 */
	public List<AndroidMetadataEntry> getDepreciatedEntries(String... retainIds);
	
	/**
	 * Counts the usage of the cover.
	 * 
	 * @param coverId The ID of the current cover.
	 * @return The number of how often the cover is being used.
	 */
	public int getImageUsage(long coverId);
	/**
	 * Delete the cover with the given id.
	 * 
	 * @param coverId The ID of the current cover.
	 */
	public void deleteImage(long coverId);

	/**
	 * Get the image in the database represented by the given remote id.
	 * 
	 * @param remoteFilename The remote id of the image.
	 * @return -1 if none is found. Otherwise, returns the ID in the database.
	 */
	public long getImageId(String remoteFilename);
	
	/**
	 * Insert the given image into the database.
	 * 
	 * @param localFilename The filename of the local file.
	 * @param remoteFilename The url for which the image is available.
	 * @return The id of the inserted image.
	 */
	public long insertImage(String localFilename, String remoteFilename);
}
