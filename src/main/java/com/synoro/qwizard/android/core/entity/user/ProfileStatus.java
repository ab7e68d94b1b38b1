package com.synoro.qwizard.android.core.entity.user;

import com.google.gson.annotations.SerializedName;

/**
 * Codes are strings on the wire: "-1" is rejected, "0" awaits approval, and "1" to "5" are
 * approved ratings. Gson reads any other code as null.
 */
public enum  ProfileStatus {
    @SerializedName("-1")
    REJECTED("-1"),             //Rejected

    @SerializedName("0")
    FOR_APPROVAL("0"),          //For approval

    @SerializedName("1")
    APPROVED_RATING_1("1"),     //Approved with Rating 1

    @SerializedName("2")
    APPROVED_RATING_2("2"),     //Approved with Rating 2

    @SerializedName("3")
    APPROVED_RATING_3("3"),     //Approved with Rating 3

    @SerializedName("4")
    APPROVED_RATING_4("4"),     //Approved with Rating 4

    @SerializedName("5")
    APPROVED_RATING_5("5");     //Approved with Rating 5

    private final String code;

    ProfileStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toString() { return code; }
}
