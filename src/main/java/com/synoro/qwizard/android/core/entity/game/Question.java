/*
 * Read-only Gson model of a quiz question, filled from the JSON keys named in its annotations: its
 * text, answer options, a duration, its place in the question order and its type.
 */
package com.synoro.qwizard.android.core.entity.game;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Question {
    /**
     * The only type; Gson maps the JSON string "Multiple Choice" to this constant and back.
     */
    public enum Type {
        @SerializedName("Multiple Choice")
        MULTIPLE_CHOICE
    }

    @SerializedName("text")
    private String text;

    @SerializedName("options")
    private List<Answer> options;

    @SerializedName("duration")
    private long duration;

    @SerializedName("questionOrder")
    private int questionOrder;

    @SerializedName("type")
    private Type type;

    public String getText() {
        return text;
    }

    public List<Answer> getOptions() {
        return options;
    }

    public long getDuration() {
        return duration;
    }

    public int getQuestionOrder() {
        return questionOrder;
    }

    public Type getType() {
        return type;
    }
}
