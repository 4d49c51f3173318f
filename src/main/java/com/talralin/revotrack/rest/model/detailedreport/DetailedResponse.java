/*
 * Gson maps the JSON keys report and stopIdle into these two fields; either stays null when its
 * key is missing.
 */
package com.talralin.revotrack.rest.model.detailedreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailedResponse {

    @SerializedName("report")
    @Expose
    private Report report;

    @SerializedName("stopIdle")
    @Expose
    private StopIdle stopIdle;

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public StopIdle getStopIdle() {
        return stopIdle;
    }

    public void setStopIdle(StopIdle stopIdle) {
        this.stopIdle = stopIdle;
    }

}
