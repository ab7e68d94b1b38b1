/*
 * Extends a parsed metadata record with Android-side data for one media item: remote URLs and
 * local filenames for its fingerprint, cover and coupon, plus an origin flag. The two bitmap
 * getters switch on that flag. Local items decode files from the APK assets under a cover or
 * coupon directory, using the inherited cover list and coupon. Remote items decode the copies
 * named by the local filename fields from app-private storage. A missing or unreadable file yields
 * null rather than an exception.
 */
package com.nortaren.lars_content.impl.metadata;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nortaren.lars_content.MediaItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a record from the metadata XML
 * 
 */

public class AndroidMetadataEntry extends MetadataEntry implements MediaItem {
	private static final long serialVersionUID = -6909757437240200473L;
	
	/**
	 * Fingerprint remote URL; the parser copies the record filename here, while
	 * getFingerprintLocalFilename returns the inherited filename.
	 */
	public String remoteFilename;
	public String defaultCoverRemoteUrl = null;
	public String defaultCoverLocalFilename = null;
	/**
	 * -1 until set through setDefaultCoverId.
	 */
	public long defaultCoverId = -1;
	/**
	 * Shared by both the coupon id and the default coupon id accessor pairs; -1 until set.
	 */
	public long couponId = -1;
	public String couponRemoteUrl = null;
	public String couponLocalFilename = null;
	/**
	 * Defaults to local, so bitmaps come from assets unless setOrigin switches to remote.
	 */
	public Origin origin = Origin.local;
	
	@Override
	public String getFingerprintLocalFilename() {
		return filename;
	}

	@Override
	public String getFingerprintRemoteUrl() {
		return remoteFilename;
	}

	public void setFingerprintRemoteUrl(String remoteFilename) {
		this.remoteFilename = remoteFilename;
	}
	
	@Override
	public String getCoverImageRemoteUrl() {
		return defaultCoverRemoteUrl;
	}

	public void setCoverImageRemoteUrl(String defaultCoverRemoteUrl) {
		this.defaultCoverRemoteUrl = defaultCoverRemoteUrl;
	}

	@Override
	public String getCoverImageLocalFilename() {
		return defaultCoverLocalFilename;
	}
	
	public void setCoverImageLocalFilename(String defaultCoverLocalFilename) {
		this.defaultCoverLocalFilename = defaultCoverLocalFilename;
	}

	public long getDefaultCoverId() {
		return defaultCoverId;
	}
	
	public void setDefaultCoverId(long defaultCoverId) {
		this.defaultCoverId = defaultCoverId;
	}
	
	public long getDefaultCouponId() {
		return couponId;
	}
	
	public void setDefaultCouponId(long defaultCouponId) {
		this.couponId = defaultCouponId;
	}

	@Override
	public Origin getOrigin() {
		return origin;
	}
	
	public void setOrigin(Origin origin) {
		this.origin = origin;
	}

	public long getCouponId() {
		return couponId;
	}
	
	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	@Override
	public String getCouponImageRemoteUrl() {
		return couponRemoteUrl;
	}

	public void setCouponImageRemoteUrl(String couponRemoteUrl) {
		this.couponRemoteUrl = couponRemoteUrl;
	}

	@Override
	public String getCouponImageLocalFilename() {
		return couponLocalFilename;
	}

	public void setCouponImageLocalFilename(String couponLocalFilename) {
		this.couponLocalFilename = couponLocalFilename;
	}
	
	/**
	 * Returns null when the asset cannot be opened; BitmapFactory also yields null for undecodable
	 * data. The stream is closed only after decoding.
	 */
	private Bitmap getAssetBitmap(Context ctx, String filename) {
		Log.d(getClass().getName(), "getAssetBitmap: " + filename);
		
		InputStream is = null;
		try {
			final AssetManager res = ctx.getResources().getAssets();
			is = res.open(filename);
		} catch (IOException e) {
			Log.e(getClass().getName(), "File not found: " + filename, e);
			return null;
		}
		
		Bitmap bmp = BitmapFactory.decodeStream(is);
		closeQuietly(is);
		return bmp;
	}
	
	/**
	 * Logs instead of throwing, so a close failure never discards a bitmap that was already
	 * decoded.
	 */
	private void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			Log.w(getClass().getName(), "Could not close stream", e);
		}
	}
	
	/**
	 * internal/private storage
	 * @param ctx
	 * @param filename 
	 * @return
	 */
	private Bitmap getPrivateBitmap(Context ctx, String filename) {
		
		Bitmap bmp = null;
		Log.d(getClass().getName(), "getPrivateBitmap: " + filename);
		
		// A null name returns null without logging an error. openFileInput reads the app's private
		// files directory and rejects names containing a path separator.
		if(filename != null) {
			
			FileInputStream is = null;
			try {
				is = ctx.openFileInput(filename);
			} catch (IOException e) {
				Log.e(getClass().getName(), "File not found: " + filename, e);
				return bmp;
			}
		
			bmp = BitmapFactory.decodeStream(is);
			closeQuietly(is);
		}
		
		return bmp;
	}

	@Override
	public Bitmap getCoverBitmap(Context ctx){
		return getCoverBitmap(ctx, Settings.COVERDIR);
	}
	
	/**
	 * coverdir is prefixed by plain concatenation, so it needs its own trailing separator:
	 * "covers/" plus "a.png" opens asset "covers/a.png". Only the first cover is used; remote
	 * items ignore coverdir and read the private copy.
	 */
	public Bitmap getCoverBitmap(Context ctx, String coverdir){
		Bitmap bmp = null;
		Log.d(getClass().getName(), "getCoverBitmap");
		switch (origin) {
		
		case local:
			if(covers != null && covers.size() != 0) bmp = getAssetBitmap(ctx, 
					coverdir + covers.get(0).getFilename());
			break;
			
		case remote:
			if(defaultCoverLocalFilename != null) bmp = getPrivateBitmap(ctx, defaultCoverLocalFilename);
			break;
		}
		
		return bmp;
	}
	
	@Override
	public Bitmap getCouponBitmap(Context ctx) {
		Bitmap bmp = null;
		Log.d(getClass().getName(), "getCouponBitmap");
		switch (origin) {
		
		case local:
			// hasCoupon guards against a null coupon or an empty filename, which would otherwise
			// open the directory name itself.
			if(hasCoupon()) bmp = getAssetBitmap(ctx, Settings.COUPON_DIR + coupon.getFilename());
			break;
			
		case remote:
			// Remote coupons depend only on the downloaded local copy, not on hasCoupon.
			if(couponLocalFilename != null) bmp = getPrivateBitmap(ctx, couponLocalFilename);
			break;
			
		default:
			break;
		}
		
		return bmp;
	}
	
	@Override
	public boolean hasCoupon() {
		// Checks the parsed coupon record only; for remote items a true result does not ensure
		// couponLocalFilename is set.
		return coupon != null && 
			   coupon.getFilename() != null && 
			   coupon.getFilename().length() > 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the superclass hash with the cover URL and fingerprint URL, each null contributing
		// 0.
		int result = super.hashCode();
		result = prime
				* result
				+ ((defaultCoverRemoteUrl == null) ? 0 : defaultCoverRemoteUrl
						.hashCode());
		result = prime * result
				+ ((remoteFilename == null) ? 0 : remoteFilename.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AndroidMetadataEntry other = (AndroidMetadataEntry) obj;
		// Compares the remote URLs and the descriptive fields; local filenames, ids, origin,
		// filename, covers and the coupon object are not compared.
		if (defaultCoverRemoteUrl == null) {
			if (other.defaultCoverRemoteUrl != null)
				return false;
		} else if (!defaultCoverRemoteUrl.equals(other.defaultCoverRemoteUrl))
			return false;
		if (remoteFilename == null) {
			if (other.remoteFilename != null)
				return false;
		} else if (!remoteFilename.equals(other.remoteFilename))
			return false;
		if (artistName == null) {
			if (other.artistName != null)
				return false;
		} else if (!artistName.equals(other.artistName))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (shoplink == null) {
			if (other.shoplink != null)
				return false;
		} else if (!shoplink.equals(other.shoplink))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (couponRemoteUrl == null) {
			if (other.couponRemoteUrl != null)
				return false;
		} else if (!couponRemoteUrl.equals(other.couponRemoteUrl))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Lists couponId under the label defaultCouponId, matching getDefaultCouponId.
		return "AndroidMetadataEntry [remoteFilename=" + remoteFilename
				+ ", defaultCoverRemoteUrl=" + defaultCoverRemoteUrl
				+ ", defaultCoverLocalFilename=" + defaultCoverLocalFilename
				+ ", defaultCoverId=" + defaultCoverId
				+ ", defaultCouponId=" + couponId + ", origin=" + origin
				+ ", id=" + id + ", title=" + title + ", shoplink="
				+ shoplink + ", filename=" + filename + ", artistName="
				+ artistName + ", covers=" + covers + ", coupon=" + coupon
				+ "]";
	}

}
