/*
 * Walks a native list of hypotheses through two handles, listReference for the list and
 * currentReference for the position, and passes both to native code on each call. The object is
 * its own Iterator, so iterator() returns this. Every for-each loop over the same instance
 * therefore shares this object's currentReference rather than starting afresh. Instances come only
 * from the private constructor, and removal is refused.
 */
package com.nortaren.ears.predator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that iterates through a set of hypothesis.
 */
final public class HypothesisList implements Iterable<Hypothesis>, Iterator<Hypothesis> {
	
	final public long listReference;
	public long currentReference;
	
	private HypothesisList(long listReference, long startReference) {
		this.listReference = listReference;
		currentReference = startReference;
	}

	
	private void setCurrentReference(long currentReference)
	{	this.currentReference = currentReference; }
	
	//---Iterable---//----------------------------------------------------------
	@Override
	public Iterator<Hypothesis> iterator() {
		return this;
	}
	
	
	//---Iterator---//----------------------------------------------------------
	@Override
    public boolean hasNext() { synchronized(this) {
        return HypothesisListHasNextJNI(listReference, currentReference);
    }}

	@Override
    public Hypothesis next() { synchronized(this) {

        Hypothesis nextHypothesis = HypothesisListNextJNI(listReference, currentReference);
        // A null from native code means there is no further element, and it is turned into the
        // exception that the Iterator contract requires.
        if (nextHypothesis == null) throw new NoSuchElementException();
        return nextHypothesis;
    }}
    
	@Override
    public void remove()
    {
    	// The UnsupportedOperationException is wrapped in a RuntimeException, so a catch for
    	// UnsupportedOperationException alone will not catch it.
    	throw new RuntimeException(new UnsupportedOperationException("Hypothesis Iterator is immutable"));
    }
	
	
	
	/***********************************************
	 ***********************************************
			      Privates from here
	 ***********************************************
	 ***********************************************/

	private native Hypothesis HypothesisListNextJNI(long listReference, long currentReference);
    private native boolean HypothesisListHasNextJNI(long listReference, long currentReference);
}
