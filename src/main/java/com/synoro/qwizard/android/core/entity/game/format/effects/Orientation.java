/*
 * Four edge directions that Gson reads and writes by their capitalised names, each keeping that
 * same name as a description so it can be looked up from text and printed back unchanged.
 */
package com.synoro.qwizard.android.core.entity.game.format.effects;

import com.google.gson.annotations.SerializedName;

public enum Orientation {
    @SerializedName("Top")
    TOP("Top"),
    @SerializedName("Bottom")
    BOTTOM("Bottom"),
    @SerializedName("Left")
    LEFT("Left"),
    @SerializedName("Right")
    RIGHT("Right");

    private final String description;

    Orientation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Case-insensitive lookup, so "top" and "TOP" both give TOP; null or any text matching no
     * constant gives null.
     */
    public static Orientation fromDescription(String description) {
        for (Orientation orientation : values()) {
            if (orientation.getDescription().equalsIgnoreCase(description)) {
                return orientation;
            }
        }

        return null;
    }

    public String toString() {
        return description;
    }
}
