/*
 * Read-only Gson model of the server's verdict on a reward answer: whether it was correct and how
 * many tokens it earned.
 */
package com.synoro.qwizard.android.core.entity.rewards;

import com.google.gson.annotations.SerializedName;

public class RewardEventResponse {

    @SerializedName("correct")
    private boolean correct;

    @SerializedName("earnedTokens")
    private int earnedTokens;

    public boolean isCorrect() {
        return correct;
    }

    public int getEarnedTokens() {
        return earnedTokens;
    }
}
