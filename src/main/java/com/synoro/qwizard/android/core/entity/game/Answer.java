/*
 * Read-only Gson model of one answer option, its id and display text filled from the JSON keys
 * "id" and "text".
 */
package com.synoro.qwizard.android.core.entity.game;

import com.google.gson.annotations.SerializedName;

/**
 * An option of a {@link Question}.
 */
public class Answer {
    @SerializedName("id")
    private String id;

    @SerializedName("text")
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
