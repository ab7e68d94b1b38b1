/*
 * Read-only begin and duration integers filled by Gson from the begin and duration keys; an absent
 * key reads as 0.
 */
package com.synoro.qwizard.android.core.entity.game.format;

import com.google.gson.annotations.SerializedName;

public class Timings {
    @SerializedName("begin")
    private int begin;

    @SerializedName("duration")
    private int duration;

    public int getBegin() {
        return begin;
    }

    public int getDuration() {
        return duration;
    }
}
