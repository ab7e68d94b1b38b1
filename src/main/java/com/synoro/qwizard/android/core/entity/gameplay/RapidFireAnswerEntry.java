/*
 * Gson model of one rapid-fire answer: its sequence, answer text, timestamp string, correctness
 * and score. Only the sequence can be read back; the rest is write-only and leaves the object
 * through serialisation.
 */
package com.synoro.qwizard.android.core.entity.gameplay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One answer of a {@link RapidFireAnswerRequest}, ordered by its sequence.
 */
public class RapidFireAnswerEntry implements Comparable<RapidFireAnswerEntry> {

    @Expose
    @SerializedName("sequence")
    private int sequence;

    @Expose
    @SerializedName("answer")
    private String answer;

    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    @Expose
    @SerializedName("answerCorrect")
    private boolean answerCorrect;

    @Expose
    @SerializedName("score")
    private int score;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAnswerCorrect(boolean answerCorrect) {
        this.answerCorrect = answerCorrect;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Orders entries by ascending sequence, e.g. 3 against 5 gives a negative value, so sorting
     * puts entries in sequence order; a null argument throws NullPointerException.
     */
    @Override
    public int compareTo(RapidFireAnswerEntry another) {
        return Integer.valueOf(this.sequence).compareTo(another.getSequence());
    }
}
