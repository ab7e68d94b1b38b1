/*
 * Parses metadata XML through the generic parser into AndroidMetadataEntry records, then copies
 * the parsed file references into each entry's remote URL fields.
 */
package com.nortaren.lars_content.impl.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

class AndroidMetadataParser extends MetadataParser<AndroidMetadataEntry> {

	public AndroidMetadataParser() {
	}

	@Override
	AndroidMetadataEntry createEntry() {
		return new AndroidMetadataEntry();
	}
	
	@Override
	public ArrayList<AndroidMetadataEntry> parseXml(InputStream in) 
	throws XmlPullParserException, IOException {
		ArrayList<AndroidMetadataEntry> list = super.parseXml(in);
		
		determineDefaults(list);
		
		return list;

	}

	/**
	 * Parsed filenames become remote URLs: the fingerprint from the record filename, the cover
	 * from only the first cover, and the coupon from the coupon filename. A null list is left
	 * alone.
	 */
	private void determineDefaults(List<AndroidMetadataEntry> list) {
		if(list!=null) {
			for(AndroidMetadataEntry ame : list) {
				ame.remoteFilename = ame.getFilename();
				if(ame.getCovers() != null && ame.getCovers().size() > 0) {
					Cover cover = ame.getCovers().get(0);
					ame.defaultCoverRemoteUrl = cover.getFilename();
				}
				if(ame.getCoupon() != null) {
					ame.couponRemoteUrl = ame.getCoupon().getFilename();
				}
			}
		}
	}
}
