/*
 * Extends ProgrammeInfo with a game type, scoring type and credit cost read by Gson; there are no
 * setters, so values come only from deserialisation.
 */
package com.synoro.qwizard.android.core.entity.game;

import com.google.gson.annotations.SerializedName;
import com.synoro.qwizard.android.core.entity.programme.ProgrammeInfo;

public class GameInfo extends ProgrammeInfo {
    @SerializedName("gameType")
    private GameType gameType;

    @SerializedName("scoringType")
    private ScoringType scoringType;

    /**
     * Primitive int, so an absent JSON key reads as 0 rather than null.
     */
    @SerializedName("requiredCredits")
    private int requiredCredits;

    public GameType getGameType() {
        return gameType;
    }

    public ScoringType getScoringType() {
        return scoringType;
    }

    public int getRequiredCredits() {
        return requiredCredits;
    }
}
