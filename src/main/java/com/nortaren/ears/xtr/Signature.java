/*
 * Builds a Fingerprint from signature data held in a ByteBuffer. After the same version check as
 * the other wrappers, native code turns the buffer into a fingerprint handle, which a new
 * Fingerprint takes over and getFingerprint returns.
 */
package com.nortaren.ears.xtr;

import java.nio.ByteBuffer;

/**
 * Reference Java caller to access signature data
 * 
 */
public class Signature {
	
	public Signature(ByteBuffer signatureData)
	{ synchronized(this) {
		if (!VersionJNI().equals(version)) {
	    	throw new RuntimeException("Extractor version mismatch between native library and java wrapper ("+VersionJNI()+"/"+version+")");
	    }
		fp = new Fingerprint(SignatureGetFingerprintJNI(signatureData));
	}}
	public Fingerprint getFingerprint() {return fp;}

	/***********************************************
	***********************************************
			      Privates from here
	***********************************************
	***********************************************/
	private static final String version="2.0.0";
	/**
	 * Final, so the Fingerprint is fixed once the constructor finishes.
	 */
	private final Fingerprint fp;

	private native static long SignatureGetFingerprintJNI(ByteBuffer signatureData);

	private native static String VersionJNI();
}
