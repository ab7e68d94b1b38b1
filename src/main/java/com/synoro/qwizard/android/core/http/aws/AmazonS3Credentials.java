/*
 * Plain holder of an access key, secret key, session token and expiry. The first three become the
 * S3 client's session credentials for the avatar upload; the expiry can be set but not read here.
 */
package com.synoro.qwizard.android.core.http.aws;

/**
 * Temporary AWS credentials the game server hands out for the avatar upload to S3.
 */
public class AmazonS3Credentials {
    private String accessKey;
    private String secretKey;
    private String token;
    private String expiry;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }
}
