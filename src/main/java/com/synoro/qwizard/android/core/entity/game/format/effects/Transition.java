/*
 * Holds a start and an end Orientation, which Gson fills from the "from" and "to" keys; either
 * stays null when its key is absent.
 */
package com.synoro.qwizard.android.core.entity.game.format.effects;

import com.google.gson.annotations.SerializedName;

public class Transition {
    @SerializedName("from")
    private Orientation from;
    @SerializedName("to")
    private Orientation to;

    public Orientation getFrom() {
        return from;
    }

    public void setFrom(Orientation from) {
        this.from = from;
    }

    public Orientation getTo() {
        return to;
    }

    public void setTo(Orientation to) {
        this.to = to;
    }
}
