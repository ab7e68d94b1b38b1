/*
 * Two reward kinds that Gson maps to "Q and A" and "ACR"; toString and getDescription both return
 * that label.
 */
package com.synoro.qwizard.android.core.entity.rewards;

import com.google.gson.annotations.SerializedName;

public enum RewardType {
    @SerializedName("Q and A")
    Q_AND_A("Q and A"),
    @SerializedName("ACR")
    ACR("ACR");

    private final String description;

    RewardType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches on the description, ignoring case, so "q and a" gives Q_AND_A; null or unmatched
     * text gives null.
     */
    public static RewardType fromCode(String description) {
        for (RewardType type : values()) {
            if (type.description.equalsIgnoreCase(description)) {
                return type;
            }
        }

        return null;
    }

    public String toString() {
        return description;
    }
}
