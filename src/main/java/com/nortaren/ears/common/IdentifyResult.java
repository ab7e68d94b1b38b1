/*
 * Immutable, serializable record of one recognition match: an id, a confidence, a distance and a
 * timestamp. The fields are set only through the private constructor, and the getters return them
 * unchanged.
 */
package com.nortaren.ears.common;

import java.io.Serializable;

/**
 * Immutable structure representing the result of an audio recognition.
 */
final public class IdentifyResult implements Serializable {

    /**
     * A fixed serial version keeps serialized forms readable as long as the field layout stays the
     * same.
     */
    private static final long serialVersionUID = -8941046792231333309L;

    private final String id;
    private final short confidence;
    private final int distance;
    private final long timestamp;

    // Only created from native code
    private IdentifyResult(String id, short confidence, int distance, long timestamp) {
        this.id = id;
        this.confidence = confidence;
        this.distance = distance;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public short getConfidence() {
        return confidence;
    }

    public int getDistance() {
        return distance;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
