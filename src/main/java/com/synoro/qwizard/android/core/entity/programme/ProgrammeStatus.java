/*
 * Five programme lifecycle states that Gson maps to and from the exact labels shown, including the
 * spaced "For Broadcast"; getDescription returns that same label.
 */
package com.synoro.qwizard.android.core.entity.programme;

import com.google.gson.annotations.SerializedName;

public enum ProgrammeStatus {
    @SerializedName("Draft")
    DRAFT("Draft"),
    @SerializedName("Published")
    PUBLISHED("Published"),
    @SerializedName("For Broadcast")
    FOR_BROADCAST("For Broadcast"),
    @SerializedName("Broadcasting")
    BROADCASTING("Broadcasting"),
    @SerializedName("Played")
    PLAYED("Played");


    private String status;

    ProgrammeStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return status;
    }
}
