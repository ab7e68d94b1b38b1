/*
 * Three programme kinds, which Gson maps to the camel-case codes shown; getDescription returns the
 * same code for each.
 */
package com.synoro.qwizard.android.core.entity.programme;

import com.google.gson.annotations.SerializedName;

public enum ProgrammeType {
    @SerializedName("tvShow")
    TV_SHOW("tvShow"),
    @SerializedName("tvGame")
    TV_GAME("tvGame"),
    @SerializedName("qwizard")
    QWIZARD("qwizard");


    private String type;

    ProgrammeType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return type;
    }
}
