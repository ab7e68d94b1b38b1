/*
 * Wraps a native reference database through a long handle returned at construction. Construction
 * first compares the native library's version string with the wrapper's own and throws on
 * mismatch, so no handle is created against a different library. Every public operation then
 * checks that the handle is nonzero and forwards it to a static native method while holding the
 * instance lock. Fingerprints are passed by their own native handles, and search fills a list
 * supplied by the caller with IdentifyResult entries. destroy frees the handle and zeroes it,
 * after which every other method throws.
 */
package com.nortaren.ears.local;

import com.nortaren.ears.common.IdentifyResult;
import com.nortaren.ears.xtr.Fingerprint;

import java.util.List;

/**
 * Reference Java caller for the ref_db class.
 */

public class RefDb {
    public RefDb(int maxCount)
    {
    	// Zero for both limits is passed unchanged to the native create call, and the native side
    	// decides what zero means.
    	this(maxCount, (short)0, (short)0);
    }

    public RefDb(int maxCount, short maxThreads, short maxMatches)
    { synchronized(this) {
        if (!VersionJNI().equals(version)) {
            throw new RuntimeException("RefDb version mismatch between native library and java wrapper ("+VersionJNI()+"/"+version+")");
        }
        reference = RefDbCreateJNI(maxCount, maxThreads, maxMatches);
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
        return RefDbResetJNI(reference);
    }}

    public int add(Fingerprint FP, EarsAddMode addMode) { assertReference();synchronized(this) {
        // The enum's ordinal is what reaches native code, so reordering the EarsAddMode constants
        // changes which mode is applied.
        return RefDbAddJNI(reference, FP.getReference(), addMode.ordinal());
    }}

    public int remove(String id) { assertReference();synchronized(this) {
        return RefDbRemoveJNI(reference, id);
    }}

    /**
     * Matches go into the caller's list rather than a returned one, and numResults is passed along
     * as is.
     */
    public int search(Fingerprint FP, int numResults, List<IdentifyResult> results) { assertReference();synchronized(this) {
        return RefDbSearchJNI(reference, FP.getReference(), numResults, results);
    }}

    public int count() { assertReference();synchronized(this) {
        return RefDbCountJNI(reference);
    }}

    public int maxCount() { assertReference();synchronized(this) {
        return RefDbMaxCountJNI(reference);
    }}
    
    public static void destroy(RefDb refDb) 
    { synchronized(refDb) {
        RefDbDestroyJNI(refDb.reference);
        // Zeroing the handle makes assertReference reject any later call on this instance.
        refDb.reference = 0;
    }}

    // Enum mode for add
    public enum EarsAddMode {
        EARS_INSERT,
        EARS_REPLACE,
        EARS_APPEND
    }
    public static String version(){ return version;};
    /***********************************************
     ***********************************************
     ***             Privates from here
     ***********************************************
     ***********************************************/
    private static final String version="2.0.0";

    static private native long RefDbCreateJNI(int maxCount, short maxThreads, short maxMatches);
    static private native void RefDbDestroyJNI(long reference);

    static private native int RefDbResetJNI(long reference);
    static private native int RefDbAddJNI(long reference, long fingerprint, int addMode);
    static private native int RefDbRemoveJNI(long reference, String id);
    static private native int RefDbSearchJNI(long reference, long fingerprint, int numResults, List<IdentifyResult> results);

    static private native int RefDbCountJNI(long reference);
    static private native int RefDbMaxCountJNI(long reference);
    static private native String VersionJNI();

    private long reference;
}
