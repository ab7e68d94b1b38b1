/*
 * Immutable, serializable description of one match hypothesis: an id, start and stop positions in
 * both the query and the reference, and a confidence. Only the private constructor sets the
 * fields, and the getters return them unchanged. Predator hands these out through HypothesisList.
 */
package com.nortaren.ears.predator;

import java.io.Serializable;

/**
 * Immutable structure representing a hypothesis.
 */
final public class Hypothesis implements Serializable {
	private static final long serialVersionUID = 1737784866378157469L;
	private final String id;
	private final long queryStart;
	private final long queryStop;
	private final long refStart;
	private final long refStop;
	private final short confidence;
	
	// Only created from native code
	private Hypothesis(String id, long queryStart, long queryStop, long refStart, long refStop, short confidence) {
		this.id = id;
		this.queryStart = queryStart;
		this.queryStop = queryStop;
		this.refStart = refStart;
		this.refStop = refStop;
		this.confidence = confidence;
	}

	public String getId() {
		return id;
	}
	
	public long getQueryStart() {
		return queryStart;
	}

	public long getQueryStop() {
		return queryStop;
	}

	public long getRefStart() {
		return refStart;
	}

	public long getRefStop() {
		return refStop;
	}

	public short getConfidence() {
		return confidence;
	}
}
