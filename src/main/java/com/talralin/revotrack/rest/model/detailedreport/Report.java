package com.talralin.revotrack.rest.model.detailedreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The route of one day as parallel lists: entry i of lat, lng and time is one position.
 */
public class Report {

    @SerializedName("lat")
    @Expose
    private List<Double> lat;

    @SerializedName("lng")
    @Expose
    private List<Double> lng;

    @SerializedName("time")
    @Expose
    private List<String> time;

    public List<Double> getLat() {
        return lat;
    }

    public List<Double> getLng() {
        return lng;
    }

    public List<String> getTime() {
        return time;
    }
}
