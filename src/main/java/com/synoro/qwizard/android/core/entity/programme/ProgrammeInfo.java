/*
 * Read-only Gson model of a broadcast programme, each field filled from the JSON key in its
 * annotation: name, channel, start and end dates, description, creator and a ProgrammeStatus
 * value. Dates stay raw strings; nothing here parses or checks them.
 */
package com.synoro.qwizard.android.core.entity.programme;

import com.google.gson.annotations.SerializedName;

public class ProgrammeInfo {
    @SerializedName("name")
    private String name;

    @SerializedName("channel")
    private String channel;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;

    @SerializedName("description")
    private String description;

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("status")
    private ProgrammeStatus status;

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public ProgrammeStatus getStatus() {
        return status;
    }
}
