package com.synoro.qwizard.android.core.entity.user;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the Qwizard users ({@link Player}, {@link Broadcaster}).
 */
public abstract class User {

    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
