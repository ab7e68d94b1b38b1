/*
 * User roles, with one constant, PLAYER, whose description is "player".
 */
package com.synoro.qwizard.android.core.entity.user;

import com.google.gson.annotations.SerializedName;

public enum Role {
    /**
     * The JSON form equals the description, so Gson reads and writes "player".
     */
    @SerializedName("player")
    PLAYER("player");

    private final String description;

    Role(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
