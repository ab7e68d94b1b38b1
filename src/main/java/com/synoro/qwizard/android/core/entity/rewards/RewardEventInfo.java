/*
 * Gson model of a reward event: id, show title, reward type, programme status, and start and end
 * times. The id has a setter as well as a getter, so it can be set locally; every other field is
 * only read.
 */
package com.synoro.qwizard.android.core.entity.rewards;

import com.google.gson.annotations.SerializedName;
import com.synoro.qwizard.android.core.entity.programme.ProgrammeStatus;

/**
 * Metadata of a reward event; start and end times are epoch milliseconds as strings.
 */
public class RewardEventInfo {

    @SerializedName("id")
    private String id;

    @SerializedName("showTitle")
    private String showTitle;

    @SerializedName("type")
    private RewardType type;

    @SerializedName("status")
    private ProgrammeStatus status;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public RewardType getType() {
        return type;
    }

    public ProgrammeStatus getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
