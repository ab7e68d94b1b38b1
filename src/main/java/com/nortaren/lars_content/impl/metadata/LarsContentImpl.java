/*
 * Implements LarsContent by holding a base URL and a content key. refreshContent combines them
 * into a metadata URL, fetches it on a background thread and reports back through a Handler. Reads
 * build a fresh MetaDataManager on every call and turn XML parse failures into IOException. The
 * single-item lookup scans that list.
 */
package com.nortaren.lars_content.impl.metadata;

import android.content.Context;
import android.os.Handler;

import com.nortaren.lars_content.ContentUpdateListener;
import com.nortaren.lars_content.LarsContent;
import com.nortaren.lars_content.MediaItem;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LarsContentImpl implements LarsContent {
	
	public static final String VERSION = "1.0.2";
	
	private String contentKey;
	private String baseUrl;

	public void refreshContent(Context context, ContentUpdateListener updateListener){
		// Both setters must run first, because an unset field is concatenated as the text "null".
		// Settings supplies the fixed prefix and extension around the key.
		String metaDataURL = baseUrl + Settings.CONTENT_URL_PREFIX + contentKey + Settings.CONTENT_URL_EXTENSION;
		
		// The Handler is bound to the calling thread's Looper, so listener callbacks run on that
		// thread; calling from a thread without a Looper throws.
		MetadataRefreshThread mdrt = 
			new MetadataRefreshThread(
					metaDataURL, 
					context, 
					new Handler(new MetadataRefreshThread.MetadataRefreshHandlerCallback(updateListener)));
		
		mdrt.start();
	}
	
	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#getMediaItems(android.content.Context)
	 */
	@Override
	public List<MediaItem> 		getMediaItems(Context context) throws IOException {
		
		try {

			MetaDataManager manager = new MetaDataManager(context);

			return manager.getMetadata();

		} catch (XmlPullParserException e) {
			// Only the message is kept; the parser exception's stack trace is not chained.
			throw new IOException(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#getMediaItem(android.content.Context, java.lang.String)
	 */
	@Override
	public MediaItem getMediaItem(Context context, String id_content) throws IOException {
		// Each lookup re-reads all metadata. A null id_content matches nothing and yields null,
		// while an item whose own id is null throws.
		for(MediaItem entry : getMediaItems(context)) {
			if(entry.getId().equalsIgnoreCase(id_content)){
				return entry;
			}
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#setContentKey(java.lang.String)
	 */
	@Override
	public void setContentKey(String key) {
		this.contentKey = key;
	}
	
	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#getContentKey()
	 */
	@Override
	public String getContentKey(){
		return contentKey;
	}
	
	
	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#setBaseURL(java.lang.String)
	 */
	@Override
	public void setBaseURL(String url){
		// Adds a trailing slash when missing, so "base" and "base/" both become "base/"; a null
		// url throws NullPointerException.
		if(!url.endsWith("/")){
			url += "/";
		}
			
		this.baseUrl = url;
	}
	
	/**
	 * Returns a blank entry with local origin and -1 ids, independent of any instance settings.
	 */
	public static MediaItem createMediaItem(){
		return new AndroidMetadataEntry();
	}

	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#getVersion()
	 */
	@Override
	public String getVersion() {
		return VERSION;
	}
	
	
	/* (non-Javadoc)
	 * @see com.nortaren.lars_content.LarsContent#getBaseURL()
	 */
	@Override
	public String getBaseURL() {
		return baseUrl;
	}
}
