package com.cloud.buss.responseinfo;

import com.google.gson.annotations.SerializedName;

/** The account login answer: the session token, and the name the user logged in with. */
public class LoginInfo {
    @SerializedName("Token")
    private String token;
    private String username;

    public String getToken() { return token; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
