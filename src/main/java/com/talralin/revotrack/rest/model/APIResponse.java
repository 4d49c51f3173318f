/*
 * Holds the "message" and "token" keys of a server reply; Gson fills the fields and only getters
 * expose them.
 */
package com.talralin.revotrack.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIResponse {

    @SerializedName("message")
    @Expose
    private String msg;
    @SerializedName("token")
    @Expose
    private String token;


    public String getMessage() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
