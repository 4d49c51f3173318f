/*
 * Holds a registration id; without SerializedName, Gson's default naming uses the key
 * "registrationId".
 */
package com.talralin.revotrack.rest.model;

public class GCMRequest {

    private String registrationId;

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public String toString() {
        return "reg id : "+registrationId;
    }
}
