/*
 * Lazily creates and hands out one shared LarsContentImpl as the LarsContent instance.
 */
package com.nortaren.lars_content.impl;

import com.nortaren.lars_content.LarsContent;
import com.nortaren.lars_content.impl.metadata.LarsContentImpl;

public class LarsContentFactory {
	private static LarsContent larsContent = null;
	
	public static LarsContent getLarsContent() {
		if(larsContent == null) {
			// Synchronize for non-null check
			synchronized (LarsContentFactory.class) {
				// Rechecked under the lock because another thread may have created the instance
				// while this one waited.
				if(larsContent == null) {
					larsContent = new LarsContentImpl(); 	
				}
			}
		}
		
		return larsContent;
	}
}
