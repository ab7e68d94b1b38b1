package com.synoro.qwizard.android.core.entity.game.format;

import com.google.gson.annotations.SerializedName;

/**
 * Game play element type
 */
public enum ElementType {
    /**
     * Element is a button.
     *
     */
    @SerializedName("button")
    BUTTON("button"),

    /**
     * Element is a numeric input.
     *
     */
    @SerializedName("numericInput")
    NUMERIC_INPUT("numericInput"),

    /**
     * Element is a text input.
     *
     */
    @SerializedName("textInput")
    TEXT_INPUT("textInput"),

    /**
     * Element is a text.
     *
     */
    @SerializedName("text")
    TEXT("text"),

    /**
     * Element is a media.
     *
     */
    @SerializedName("media")
    MEDIA("media"),

    /**
     * Element is a time based media.
     *
     */
    @SerializedName("timeBasedMedia")
    TIMEBASED_MEDIA("timeBasedMedia"),

    /**
     * Element is a countdown.
     *
     */
    @SerializedName("countdown")
    COUNTDOWN("countdown");

    private final String description;

    ElementType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
