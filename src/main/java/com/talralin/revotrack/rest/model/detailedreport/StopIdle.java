package com.talralin.revotrack.rest.model.detailedreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stops and idle periods of one day as parallel lists: entry i of each list is one period.
 */
public class StopIdle {

    @SerializedName("stopIdle")
    @Expose
    private List<String> stopIdle;

    @SerializedName("lat")
    @Expose
    private List<Double> lat;

    @SerializedName("lng")
    @Expose
    private List<Double> lng;

    @SerializedName("startTime")
    @Expose
    private List<String> startTime;

    @SerializedName("endTime")
    @Expose
    private List<String> endTime;

    public List<String> getStopIdle() {
        return stopIdle;
    }

    public List<Double> getLat() {
        return lat;
    }

    public List<Double> getLng() {
        return lng;
    }

    public List<String> getStartTime() {
        return startTime;
    }

    public List<String> getEndTime() {
        return endTime;
    }
}
