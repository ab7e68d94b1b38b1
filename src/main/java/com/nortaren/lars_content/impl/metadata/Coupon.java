/*
 * Serializable value holding a coupon image's filename and its width and height as shorts; width
 * and height can be set but not read back through this class.
 */
package com.nortaren.lars_content.impl.metadata;

import java.io.Serializable;

/**
 * The coupon image of a metadata entry
 * 
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 4622479037110562847L;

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
