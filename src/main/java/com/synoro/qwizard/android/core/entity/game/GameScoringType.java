package com.synoro.qwizard.android.core.entity.game;

import com.google.gson.annotations.SerializedName;

/**
 * Different scoring types available for {@link com.synoro.qwizard.android.core.entity.game.Game Game}
 */
public enum GameScoringType {
    /**
     * Indicates that the scoring type of the Game is based on Correct answer.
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
     * Indicates that the scoring type of the Game is timing-based.
     *
     */
    @SerializedName("Timing-based")
    TIMING_BASED("Timing-based");

    private String scoringType;

    GameScoringType(String type) {
        this.scoringType = type;
    }

    public String getType() {
        return scoringType;
    }
}
