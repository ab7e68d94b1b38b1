/*
 * Wraps a native extractor created for a given sample rate and channel count. assign passes a
 * Fingerprint's handle, push hands over blocks of audio samples, and granularity returns a value
 * from native code. Construction compares the library's version string with the wrapper's before
 * creating the handle. Every other method rejects a zero handle and forwards it under the instance
 * lock, and destroy frees the handle and zeroes it.
 */
package com.nortaren.ears.xtr;

/**
 * Reference Java caller for the extractor class.
 */
public class Extractor {
	
	public Extractor(int samplerate, int channels)
	{ synchronized(this) {
		if (!VersionJNI().equals(version)) {
	    	throw new RuntimeException("Extractor version mismatch between native library and java wrapper ("+VersionJNI()+"/"+version+")");
	    }
		reference = ExtractorCreateJNI(samplerate, channels);
		assertReference();
	}}
	
	private void assertReference()
    {
        if (reference == 0) {
            throw new RuntimeException("Invalid reference. <init> failed or destroy() already called?");
        }
    }
	
	public int reset()
	{ assertReference();synchronized(this) {
		return ExtractorResetJNI(reference);
	}}
	
	public int assign(Fingerprint fingerprint)
	{ assertReference();synchronized(this) {
		// Only the fingerprint's long handle is passed, and this class keeps no reference to the
		// Fingerprint object itself.
		return ExtractorAssignJNI(reference, fingerprint.getReference());
	}}

	public int granularity()
	{ assertReference();synchronized(this) {
		return ExtractorGranularityJNI(reference);
	}}

	public int push(short[] samples)
	{ assertReference();synchronized(this) {
		// The whole samples array goes over in one call, and the int result comes straight from
		// native code.
		return ExtractorPushJNI(reference, samples);
	}}
	
	public static void destroy(Extractor extractor) 
	{ synchronized(extractor) {
		ExtractorDestroyJNI(extractor.reference);
		extractor.reference = 0;
	}}
	static public String version(){return version;}
	
	/***********************************************
	***********************************************
			      Privates from here
	***********************************************
	***********************************************/
	private static final String version="2.0.0";

	private native static long ExtractorCreateJNI(int samplerate, int channels);
	private native static void ExtractorDestroyJNI(long reference);

	private native static int ExtractorResetJNI(long reference);
	private native static int ExtractorAssignJNI(long reference, long fingerprint);
	private native static int ExtractorGranularityJNI(long reference);
	private native static int ExtractorPushJNI(long reference, short[] samples);
	private native static String VersionJNI();

	private long reference;
}
