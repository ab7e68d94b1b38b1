package com.nortaren.lars_content;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A MediaItem represents media content that was found during a call of 
 * {@link LarsContent#getMediaItems(Context)}. It contains all information that 
 * the application has to know about the content.
 *
 */
public interface MediaItem extends Serializable {
	/** 
	 * A media item either points to asset files or to remote content that is
	 * downloaded to private internal storage
	 *
	 */
	public static enum Origin { local, remote };
	
	/**
	 * @return the unique identifier of the media item
	 */
	public String getId();
	/**
	 * @return title of the media item
	 */
	public String getTitle();
	/**
	 * @return url if there is any associated shoplink
	 */
	public String getShoplink();
	/**
	 * @return the name of the artist/ owner of the media item. 
	 */
	public String getArtistName();
	/**
	 * Retrieves the bitmap of the cover referenced by the media item
	 * @param ctx the context where to search for resources
	 * @return the actual cover image
	 */
	public Bitmap getCoverBitmap(Context ctx);
	/**
	 * @return true if the media item has an associated coupon
	 */
	public boolean hasCoupon();
	/**
	 * Retrieves the bitmap of the coupon referenced by the media item
	 * @param ctx the context where to search for resources
	 * @return the actual coupon image
	 */
	public Bitmap getCouponBitmap(Context ctx);
	/**
	 * If {@link Origin#remote} is returned, the actual cover image constists of a file that resides on a
	 * remote server. The url pointing to the remote file can be retrieved through {@link #getCoverImageRemoteUrl()}.
	 * @return location of the actual cover image
	 */
	public Origin getOrigin();
	/**
	 * If the cover image resides in the app's folder, this method returns the file name. See <link>getOrigin()</link>
	 * for additional reference.
	 * @return the local file name where the cover image is located.
	 */
	public String getCoverImageLocalFilename();
	/**
	 * If the cover image resides on the web, this method returns the url of the actual image file. See 
	 * <link>getOrigin()</link> for additional reference.
	 * @return The remote url of the cover image 
	 */
	public String getCoverImageRemoteUrl();
	/**
	 * Retrieves the URL of the file that contains the fingerprint to be searched for.
	 * @return
	 */
	public String getFingerprintRemoteUrl();
	/**
	 * Retrieves the local file name of the fingerprint.
	 * @return
	 */
	public String getFingerprintLocalFilename();
	/**
	 * getMediaItem in LarsContentImpl calls getId().equalsIgnoreCase on every item. So an id must
	 * not be null, and of two ids that differ only in case, only the first in the list can be
	 * found that way.
	 */
	public void setId(String id);
	/**
	 * If the coupon image resides on the web, this method returns the url of the actual coupon file. See 
	 * <link>getOrigin()</link> for additional reference.
	 * @return The remote url of the coupon image 
	 */
	public String getCouponImageRemoteUrl();
	/**
	 * If the coupon image resides in the app's folder, this method returns the file name. See <link>getOrigin()</link>
	 * for additional reference.
	 * @return the local file name where the coupon image is located.
	 */
	public String getCouponImageLocalFilename();
}
