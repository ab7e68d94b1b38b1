package com.nortaren.lars_content;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 *  Publicly relevant interface of the LARS Content module 
 *
 */
public interface LarsContent {
	/**
	 * Refreshes the media items in the background from the remote update file.
	 * 
	 * @param context
	 * @param updateListener
	 */
	public void refreshContent(Context context, ContentUpdateListener updateListener);
	
	/**
	 * @param context
	 * @return a list of {@link MediaItem} objects that has been retrieved from the current metadata
	 * @throws IOException
	 */
	public List<MediaItem> getMediaItems(Context context ) throws IOException;
	
	/**
	 * 
	 * @param context
	 * @param id_content
	 * @return a {@link MediaItem} that corresponds to the given id (case-insensitive)
	 * @throws IOException
	 */
	public MediaItem 		getMediaItem(Context context, String id_content) throws IOException;
	
	/**
	 * Set the key of the current content.
	 * @param contentKey
	 */
	public void setContentKey(String contentKey);
	
	/**
	 * Sets the base url that is used to reference remote (downloadable) content, such as update
	 * information.
	 * @param url
	 */
	public void setBaseURL(String url);
	
	/**
	 * @return the version of this implementation of LARS Content.
	 */
	public String getVersion();
	
	/**
	 * Returns the URL as stored by setBaseURL, which always ends it with a slash; null until that
	 * is called.
	 */
	public String getBaseURL(); 
	
	/**
	 * The key is placed between the URL prefix and extension to name the metadata file; null until
	 * setContentKey is called.
	 */
	public String getContentKey();
}
