/*
 * Pairs an answer id with a numeric timestamp under the "answerId" and "timestamp" keys; if the
 * timestamp is never set, the long stays 0.
 */
package com.synoro.qwizard.android.core.entity.promotion;

import com.google.gson.annotations.SerializedName;

public class AnswerRequestPromotion {

    @SerializedName("answerId")
    private String answerId;

    @SerializedName("timestamp")
    private long timestamp;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
