/*
 * Wraps a native predator instance through a long handle. Recognition results are pushed in with a
 * query time and duration, and the hypotheses are read back as HypothesisList views: all of them,
 * the active ones or the idle ones. Construction checks that the native library reports the same
 * version string as the wrapper before creating the handle. Each later call checks that the handle
 * is nonzero and then forwards it under the instance lock. destroy frees the handle and zeroes it,
 * so later calls throw.
 */
package com.nortaren.ears.predator;

import com.nortaren.ears.common.IdentifyResult;

import java.util.List;

/**
 * Reference Java caller for the predator class.
 */
public class Predator{
    
        public Predator()
        {
            // The defaults are the public static fields at the end of the class, read at
            // construction time, so changing them affects only instances created afterwards.
            this(Predator.DEFAULT_THRESHOLD, Predator.DEFAULT_CONFIDENCE);
        }
	
        public Predator(long trs, int minConfidence)
        { synchronized(this) {
            if (!VersionJNI().equals(version)) {
                    throw new RuntimeException("Predator version mismatch between native library and java wrapper ("+VersionJNI()+"/"+version+")");
            }
            reference = PredatorCreateJNI(trs, minConfidence);
            assertReference();
        }}

	private void assertReference()
    {
        if (reference == 0) {
            throw new RuntimeException("Invalid reference. <init> failed or destroy() already called?");
        }
    }
    
	public void reset()
    { assertReference();synchronized(this) {
        PredatorResetJNI(reference);
    }}

	public int push(List<IdentifyResult> res, long queryTime, int queryDuration)
    { assertReference();synchronized(this) {
        return PredatorPushJNI(reference, res, queryTime, queryDuration);
    }}
	
	public HypothesisList peek()
	{ assertReference();synchronized(this) {
        return PredatorPeekJNI(reference);
    }}
	
	public HypothesisList peek_active()
    { assertReference();synchronized(this) {
        return PredatorPeekActiveJNI(reference);
    }}

    public HypothesisList peek_idle()
    {
        assertReference();
        synchronized(this) {
            return PredatorPeekIdleJNI(reference);
        }
    }
    public long position()
    { assertReference();synchronized(this) {
        return PredatorPositionJNI(reference);
    }}
	
	/**
	 * Locks the predator's own monitor, the same one the instance methods use, so it waits for any
	 * push or peek running on another thread.
	 */
	public static void destroy(Predator predator)
    { synchronized(predator) {
        PredatorDestroyJNI(predator.reference);
        predator.reference = 0;
    }}
    static public String version()
    {
            return version;
    }
    
    
    /***********************************************
	 ***********************************************
			      Privates from here
	 ***********************************************
     ***********************************************/
    private static final String version="2.0.0";

    private native static long PredatorCreateJNI(long trs, int minConfidence);
    private native static void PredatorDestroyJNI(long reference);

    private native static void PredatorResetJNI(long reference);
    private native static int PredatorPushJNI(long reference, List<IdentifyResult> results, long queryTime, int queryDuration);
    private native static HypothesisList PredatorPeekJNI(long reference);
    private native static HypothesisList PredatorPeekActiveJNI(long reference);
    private native static HypothesisList PredatorPeekIdleJNI(long reference);
    private native static long PredatorPositionJNI(long reference);
    private native static String VersionJNI();

    private long reference;
    
    /**
     * These are public and not final, so any code can change the values that the no-argument
     * constructor passes on.
     */
    static public long DEFAULT_THRESHOLD = 6000;
    static public int DEFAULT_CONFIDENCE = 61;
}
