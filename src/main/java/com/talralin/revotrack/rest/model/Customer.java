/*
 * Carries a customer's id, password and type from the constructor, plus a creation date and token
 * filled by Gson or setToken.
 */
package com.talralin.revotrack.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Customer {

    @SerializedName("customerId")
    @Expose
    private String mCustomerId;
    @SerializedName("customerPass")
    @Expose
    private String mCustomerPass;
    @SerializedName("type")
    @Expose
    private String mType;
    @SerializedName("dateCreated")
    @Expose
    private String mDateCreated;
    @SerializedName("token")
    @Expose
    private String mToken;

    /**
     * Only three fields are set here; dateCreated and mToken stay null, and Gson's default
     * settings leave null fields out of the JSON.
     */
    public Customer(String customerId, String customerPass, String type){
        this.mCustomerId = customerId;
        this.mCustomerPass = customerPass;
        this.mType = type;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public void setToken(String token) {
        this.mToken = token;
    }


    /**
     * Prints id, password and type, but not the date or token.
     */
    @Override
    public String toString() {
        return "Customer{" +
                "customerId='" + mCustomerId + '\'' +
                ", customerPass='" + mCustomerPass + '\'' +
                ", type='" + mType + '\'' +
                '}';
    }
}
