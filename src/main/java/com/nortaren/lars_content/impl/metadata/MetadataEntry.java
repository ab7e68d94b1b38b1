/*
 * Abstract serializable song record. Its protected fields are open to subclasses and set through
 * plain accessors: id, title, artist, shop link, filename, a cover list and a coupon. Its hash
 * covers only the identifying text fields, not the file or the images.
 */
package com.nortaren.lars_content.impl.metadata;

import java.io.Serializable;

/**
 * A song entry of the metadata XML
 * 
 */
public abstract class MetadataEntry implements Serializable {
	private static final long serialVersionUID = 1920350834021658223L;

	protected String id;
	protected String title;
	protected String artistName;
	protected String shoplink;
	protected String filename;
	protected Coverlist covers;
	protected Coupon coupon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getShoplink() {
		return shoplink;
	}

	public void setShoplink(String shoplink) {
		this.shoplink = shoplink;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Coverlist getCovers() {
		return covers;
	}

	public void setCovers(Coverlist covers) {
		this.covers = covers;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	/**
	 * Folds artistName, id, shoplink and title in that order with the usual 31 multiplier, a null
	 * counting as 0; with all four null the result is 31^4 = 923521. filename, covers and coupon
	 * do not affect it, so entries that differ only in those hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((artistName == null) ? 0 : artistName.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((shoplink == null) ? 0 : shoplink.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
}
