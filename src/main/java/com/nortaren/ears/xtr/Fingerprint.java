/*
 * Holds a native fingerprint handle that is either created from an id and a duration in
 * milliseconds, copied through a native copy call, or taken from a handle given to the protected
 * constructor. The id accessors, the content-based ids, the duration, the full check and reset
 * each check that the handle is nonzero and call native code under the instance lock. getReference
 * exposes the raw handle so that Extractor and RefDb can pass it on. destroy frees the handle and
 * zeroes it.
 */
package com.nortaren.ears.xtr;

/**
 * Reference Java caller for the fingerprint class.
 */
final public class Fingerprint{

	public Fingerprint(String id, int duration_ms)
	{ synchronized(this) {
		if (!VersionJNI().equals(version)) {
	    	throw new RuntimeException("Extractor version mismatch between native library and java wrapper ("+VersionJNI()+"/"+version+")");
	    }
		reference = FingerprintCreateJNI(id, duration_ms);
		assertReference();
	}}
	
	private void assertReference()
    {
        if (reference == 0) {
            throw new RuntimeException("Invalid reference. <init> failed or destroy() already called?");
        }
    }
	
	public Fingerprint(Fingerprint fingerprint)
	{
		// The new object takes the handle returned by the native copy directly, through the
		// protected constructor.
		this(FingerprintCopyJNI(fingerprint.reference));
	}
	
	protected Fingerprint(long reference)
	{
		// Takes a handle as it is; Signature uses this to wrap the handle it gets from signature
		// data.
		this.reference = reference;
	}
	
	public long getReference()
	{
		// Returns the raw handle without the nonzero check, so after destroy it returns zero.
		return reference;
	}
	
	public int reset() 
	{ assertReference();synchronized(this) {
		return FingerprintResetJNI(reference);
	}}

	public boolean full()
	{ assertReference();synchronized(this) {
		return FingerprintFullJNI(reference);
	}}
	
	public String computeId() 
	{ assertReference();synchronized(this) {
		return FingerprintComputeIdJNI(reference);
	}}
	
	public String id()
	{ assertReference();synchronized(this) {
		return FingerprintIdJNI(reference);
	}}
	
	public String id(String id) 
	{ assertReference();synchronized(this) {
		// Overloads the native id call with a new id and returns whatever string the native side
		// gives back.
		return FingerprintIdJNI(reference, id);
	}}
	
	public String idFromContent()
	{ assertReference();synchronized(this) {
		return FingerprintIdFromContentJNI(reference);
	}}
	
	public long duration()
	{ assertReference();synchronized(this) {
		return FingerprintDurationJNI(reference);
	}}
	
	public static void destroy(Fingerprint fingerprint)
    { synchronized(fingerprint) {
		FingerprintDestroyJNI(fingerprint.reference);
		fingerprint.reference = 0;
    }}
	static public String version(){return version;}

	
	/***********************************************
	***********************************************
			      Privates from here
	***********************************************
	***********************************************/
	private static final String version="2.0.0";

	private native static long FingerprintCreateJNI(String id, int duration_ms);
	private native static void FingerprintDestroyJNI(long reference);
	private native static long FingerprintCopyJNI(long reference);

	private native static int FingerprintResetJNI(long reference);

	private native static boolean FingerprintFullJNI(long reference);

	private native static String FingerprintComputeIdJNI(long reference);
	private native static String FingerprintIdFromContentJNI(long reference);
	private native static String FingerprintIdJNI(long reference);
	private native static String FingerprintIdJNI(long reference, String id);

	private native static long FingerprintDurationJNI(long reference);
	private native static String VersionJNI();

	private long reference;
}
