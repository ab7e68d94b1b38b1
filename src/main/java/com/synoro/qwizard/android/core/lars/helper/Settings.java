package com.synoro.qwizard.android.core.lars.helper;

/**
 * This is example configuration class. 
 */
public class Settings {
	
	/**
	 * Length of fingerprint used to identify stored fingerprint. It should be
	 * same as the length of the shortest stored fingerprint.
	 */
	public static int QUERY_DURATION = 1800;

	/**
	 * Length of data used to generate fingerprint
	 */
	public static int RECORDING_DURATION = 10000;
	
	/**
	 * Content key used to get remote fingerprint archive
	 */
	public static String CONTENT_KEY = "";
	
	/**
	 * Base url for remote fingerprint archive files.
	 */
	public static String CONTENT_UPDATE_BASE_URL = "";
	
	/**
	 * Repeat identify = false for scan mode, = true for lookup mode.
	 */
	public static boolean CONTINUOUS_IDENTIFY = false;
}
