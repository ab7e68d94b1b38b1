/*
 * Package-private, serializable holder of one cover image's filename and short width and height;
 * as with the coupon, width and height are write-only through this class.
 */
package com.nortaren.lars_content.impl.metadata;

import java.io.Serializable;

/**
 * A cover image of a metadata entry
 * 
 */
class Cover implements Serializable {
	private static final long serialVersionUID = -3315276514823350521L;

	private String filename;
	private short width;
	private short height;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public void setHeight(short height) {
		this.height = height;
	}
}
