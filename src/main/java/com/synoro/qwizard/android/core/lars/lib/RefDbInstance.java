/*
 * Creates one RefDb on the first call to getRefdb and returns that stored instance on later calls.
 */
package com.synoro.qwizard.android.core.lars.lib;

import com.nortaren.ears.local.RefDb;

/**
 * 参照DBのシングルトン
 * 
 */
public class RefDbInstance {

	private volatile static RefDb refdb = null;
	public static RefDb getRefdb() {
		if (refdb == null) {
			refdb = new RefDb(1000, (short) 0, (short) 0);
		}
		return refdb;
	}
}
