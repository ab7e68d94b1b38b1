package com.synoro.qwizard.android.core.entity.game;

import com.google.gson.annotations.SerializedName;

/**
 * Different scoring types available for {@link com.synoro.qwizard.android.core.entity.game.Game}
 */
public enum ScoringType {
    /**
     * Indicates that the scoring type of the Game is based on correct answer.
     *
     */
    @SerializedName("Correct Answer")
    CORRECT_ANSWER("Correct Answer"),

    /**
     * Indicates that the scoring type of the Game is based on eliminations.
     *
     */
    @SerializedName("Elimination")
    ELIMINATION("Elimination"),

    /**
     * Indicates that the scoring type of the Game is based on how fast a player was able
     * to answer the question.
     *
     */
    @SerializedName("Timing-based")
    TIMING_BASED("Timing-based");

    private final String description;

    ScoringType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
