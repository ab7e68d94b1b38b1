/*
 * Gson-mapped game model. It adds a game id, a list of Question entries and a player-registered
 * string to the fields inherited from GameInfo and ProgrammeInfo. toString flattens its own and
 * the inherited fields into one space-separated line.
 */
package com.synoro.qwizard.android.core.entity.game;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Game extends GameInfo {

    @SerializedName("gameId")
    private String gameId;

    @SerializedName("entries")
    private ArrayList<Question> entries;

    @SerializedName("playerRegistered")
    private String playerRegistered;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public ArrayList<Question> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Question> entries) {
        this.entries = entries;
    }

    public String getPlayerRegistered() {
        return playerRegistered;
    }

    public void setPlayerRegistered(String playerRegistered) {
        this.playerRegistered = playerRegistered;
    }

    @Override
    public String toString() {
        String fields =  "gameId: " + gameId;
        fields += " name: " + getName();
        fields += " channel: " + getChannel();
        fields += " startDate: " + getStartDate();
        fields += " endDate: " + getEndDate();
        // Null-guarded because Gson leaves an absent or unmatched enum value null; a present value
        // prints its description, for example TIMING_BASED gives Timing-based.
        fields += " scoringType: " + (getScoringType() == null ? null : getScoringType().getDescription());
        fields += " description: " + getDescription();
        fields += " createdBy: " + getCreatedBy();
        // Concatenation calls ArrayList.toString, which calls each Question's toString; a null
        // list prints as null.
        fields += " entries: " + entries;
        fields += " requiredCredits: " + getRequiredCredits();
        fields += " status: " + (getStatus() == null ? null : getStatus().getDescription());
        fields += " playerRegistered: " + playerRegistered;

        return fields;
    }
}
