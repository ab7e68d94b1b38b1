/*
 * Gson model of a player. To the inherited email it adds an entity id, passwords, name, birthday,
 * gender, contact and address data, avatar and registration source. The HTTP layer serialises the
 * whole object for registration, reads email and password from it for login, and puts its email
 * and entity id into request URLs. Some fields have only a getter or only a setter.
 */
package com.synoro.qwizard.android.core.entity.user;

import com.google.gson.annotations.SerializedName;
import com.synoro.qwizard.android.core.entity.Entity;

/**
 * getEntityId and setEntityId fulfil Entity<String>, with the string entityId as the identifier.
 */
public class Player extends User implements Entity<String> {

    @SerializedName("entityId")
    private String entityId;

    @SerializedName("password")
    private String password;

    /**
     * Only written here, never read, so it leaves the object only through serialisation.
     */
    @SerializedName("oldPassword")
    private String oldPassword;

    @SerializedName("fname")
    private String fname;

    @SerializedName("lname")
    private String lname;

    @SerializedName("bday")
    private String bday;

    @SerializedName("gender")
    private String gender;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("address1")
    private String address1;

    @SerializedName("address2")
    private String address2;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("registeredFrom")
    private String registeredFrom;

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getBday() {
        return bday;
    }

    public void setBday(String bday) {
        this.bday = bday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * avatar has no setter in this class; Gson fills it from the "avatar" key.
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * registeredFrom can only be set here; toString and serialisation read it.
     */
    public void setRegisteredFrom(String registeredFrom) {
        this.registeredFrom = registeredFrom;
    }

    @Override
    public String toString() {
        String fields = "entityId: " + entityId;
        fields += " email: " + getEmail();
        fields += " fname: " + fname;
        fields += " lname: " + lname;
        fields += " bday: " + bday;
        fields += " gender: " + gender;
        fields += " mobile: " + mobile;
        fields += " address1: " + address1;
        fields += " address2: " + address2;
        fields += " country: " + country;
        fields += " city: " + city;
        fields += " avatar: " + avatar;
        fields += " registeredFrom: " + registeredFrom;

        return fields;
    }
}
