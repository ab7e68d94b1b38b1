/*
 * Serializable list of Cover objects, with a fixed serialization version id.
 */
package com.nortaren.lars_content.impl.metadata;

import java.io.Serializable;
import java.util.ArrayList;

class Coverlist extends ArrayList<Cover> implements Serializable {

	private static final long serialVersionUID = 7669097221909425942L;
	
}
