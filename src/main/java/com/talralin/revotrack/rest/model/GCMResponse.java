/*
 * Gson fills the two string fields from the JSON keys message and result; either stays null when
 * its key is absent from the reply.
 */
package com.talralin.revotrack.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a push-device registration.
 */
public class GCMResponse {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("result")
    @Expose
    private String result;

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}
