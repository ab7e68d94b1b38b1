package com.synoro.qwizard.android.core.lars.lib;

import com.nortaren.lars_content.impl.metadata.AndroidMetadataEntry;

/**
 * Media item of a fingerprint file kept in the app's cache directory
 */
public class MediaItemMtv extends AndroidMetadataEntry {
	private static final long serialVersionUID = 5512046883276017439L;

	/**
	 * Sets the inherited filename field, the fingerprint's local file name.
	 */
	public void setFingerprintLocalFilename(String filename) {
		this.filename = filename;
	}
}
