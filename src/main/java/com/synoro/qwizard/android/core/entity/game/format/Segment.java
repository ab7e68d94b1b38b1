/*
 * Gson-mapped segment of a game format, holding its type, an int sequence, its GamePlayElement
 * list and a Transition. Segments compare by sequence only, so Collections.sort orders them
 * ascending; for example sequences 3, 1, 2 sort to 1, 2, 3. Segments with equal sequence compare
 * as 0 whatever their type.
 */
package com.synoro.qwizard.android.core.entity.game.format;

import com.google.gson.annotations.SerializedName;
import com.synoro.qwizard.android.core.entity.game.format.effects.Transition;

import java.util.ArrayList;

/**
 * Segments are location in a game. Types of segments are:
 * * Multiple Choice
 * * Rapid Fire
 * * Intermission
 * * Ad
 * * Leaderboard
 * Segments are ordered by their sequence.
 */
public class Segment implements Comparable<Segment>{
    /**
     * Each constant's SerializedName matches its description, so the JSON value and the
     * getDescription text agree; for example RAPID_FIRE is read from, and shown as, Rapid Fire.
     */
    public enum SegmentType {
        @SerializedName("Multiple Choice")
        MULTIPLE_CHOICE("Multiple Choice"),
        @SerializedName("Rapid Fire")
        RAPID_FIRE("Rapid Fire"),
        @SerializedName("Intermission")
        INTERMISSION("Intermission"),
        @SerializedName("Ad")
        AD("Ad"),
        @SerializedName("Leaderboard")
        LEADERBOARD("Leaderboard");


        private final String description;

        /**
         * Creates a new {@link SegmentType} instance
         *
         */
        private SegmentType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    @SerializedName("type")
    private SegmentType type;

    @SerializedName("sequence")
    private int sequence;

    @SerializedName("elements")
    private ArrayList<GamePlayElement> elements;

    @SerializedName("transition")
    private Transition transition;

    public SegmentType getType() {
        return type;
    }

    public void setType(SegmentType type) {
        this.type = type;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ArrayList<GamePlayElement> getElements() {
        return elements;
    }

    public void setElements(ArrayList<GamePlayElement> elements) {
        this.elements = elements;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    @Override
    public int compareTo(Segment another) {
        // Boxing and then calling Integer.compareTo avoids the overflow that a plain subtraction
        // of sequences could hit; a null argument throws NullPointerException.
        return Integer.valueOf(this.sequence).compareTo(another.getSequence());
    }
}
