/*
 * A user with a channel; channel starts as "" and the constructor sets the inherited email to "",
 * so neither starts out null.
 */
package com.synoro.qwizard.android.core.entity.user;

import com.google.gson.annotations.SerializedName;

public class Broadcaster extends User{

    @SerializedName("channel")
    private String channel = "";

    public Broadcaster(){
        setEmail("");
    }

    public String getChannel(){
        return channel;
    }

    public void setChannel(String channel){
        this.channel = channel;
    }

}
