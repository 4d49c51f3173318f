/*
 * Maps one vehicle status snapshot, keyed by vehicleId, from JSON into fields with plain getters
 * and setters. Every field is a wrapper type, so a key missing from the JSON leaves null rather
 * than false or zero, and callers must check for null before unboxing. The keys match those of
 * VehicleDetailsResponse.Status, but here lastMovementStatus is an Integer where that class uses a
 * String. Date and time values stay as unparsed strings.
 */
package com.talralin.revotrack.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GCMVehicleStatus {

    /**
     * The id ties this snapshot to a vehicle; the nested status in VehicleDetailsResponse has no
     * such key.
     */
    @SerializedName("vehicleId") @Expose
    private String vehicleId;
    @SerializedName("online") @Expose
    private Boolean online;
    /**
     * Speed, latitude, longitude and course are stored as delivered, with no unit conversion or
     * range check here, so a latitude outside -90..90 is kept as is.
     */
    @SerializedName("lastPosSpeed") @Expose
    private Integer lastPosSpeed;
    @SerializedName("lastPosLatitude") @Expose
    private Double lastPosLatitude;
    @SerializedName("lastPosLongitude") @Expose
    private Double lastPosLongitude;
    @SerializedName("lastPosCourse") @Expose
    private Integer lastPosCourse;
    @SerializedName("lastPosGPSStatus") @Expose
    private Boolean lastPosGPSStatus;
    /**
     * Bound as a number; a non-numeric string such as "moving" in this key makes Gson fail with a
     * syntax exception.
     */
    @SerializedName("lastMovementStatus") @Expose
    private Integer lastMovementStatus;
    /**
     * These three timestamps stay raw strings; any date parsing happens outside this class.
     */
    @SerializedName("lastMovementStatusSince") @Expose
    private String lastMovementStatusSince;
    @SerializedName("lastPosDateTime") @Expose
    private String lastPosDateTime;
    @SerializedName("lastRepDateTime") @Expose
    private String lastRepDateTime;
    @SerializedName("softwareVer") @Expose
    private String softwareVer;
    @SerializedName("hardwareVer") @Expose
    private String hardwareVer;
    @SerializedName("arm") @Expose
    private Boolean arm;
    @SerializedName("keyOn") @Expose
    private Boolean keyOn;
    @SerializedName("doorOpen") @Expose
    private Boolean doorOpen;
    @SerializedName("trunkOpen") @Expose
    private Boolean trunkOpen;
    /**
     * Voltage is a Double so fractional readings survive, while the temperatures are Integer, so a
     * value such as 21.5 would fail to bind.
     */
    @SerializedName("voltage") @Expose
    private Double voltage;
    @SerializedName("inTemp") @Expose
    private Integer inTemp;
    @SerializedName("outTemp") @Expose
    private Integer outTemp;
    @SerializedName("alarm") @Expose
    private Boolean alarm;

    /**
     * Returns the boxed value, null when the key was absent; unboxing it into a boolean would
     * throw NullPointerException.
     */
    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Integer getLastPosSpeed() {
        return lastPosSpeed;
    }

    public void setLastPosSpeed(Integer lastPosSpeed) {
        this.lastPosSpeed = lastPosSpeed;
    }

    public Double getLastPosLatitude() {
        return lastPosLatitude;
    }

    public void setLastPosLatitude(Double lastPosLatitude) {
        this.lastPosLatitude = lastPosLatitude;
    }

    public Double getLastPosLongitude() {
        return lastPosLongitude;
    }

    public void setLastPosLongitude(Double lastPosLongitude) {
        this.lastPosLongitude = lastPosLongitude;
    }

    public Integer getLastPosCourse() {
        return lastPosCourse;
    }

    public void setLastPosCourse(Integer lastPosCourse) {
        this.lastPosCourse = lastPosCourse;
    }

    public Boolean getLastPosGPSStatus() {
        return lastPosGPSStatus;
    }

    public void setLastPosGPSStatus(Boolean lastPosGPSStatus) {
        this.lastPosGPSStatus = lastPosGPSStatus;
    }

    public Integer getLastMovementStatus() {
        return lastMovementStatus;
    }

    public void setLastMovementStatus(Integer lastMovementStatus) {
        this.lastMovementStatus = lastMovementStatus;
    }

    public String getLastMovementStatusSince() {
        return lastMovementStatusSince;
    }

    public void setLastMovementStatusSince(String lastMovementStatusSince) {
        this.lastMovementStatusSince = lastMovementStatusSince;
    }

    public String getLastPosDateTime() {
        return lastPosDateTime;
    }

    public void setLastPosDateTime(String lastPosDateTime) {
        this.lastPosDateTime = lastPosDateTime;
    }

    public String getLastRepDateTime() {
        return lastRepDateTime;
    }

    public void setLastRepDateTime(String lastRepDateTime) {
        this.lastRepDateTime = lastRepDateTime;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    /**
     * The arm, key, door, trunk and alarm flags each have three states: true, false, or null when
     * not reported.
     */
    public Boolean getArm() {
        return arm;
    }

    public void setArm(Boolean arm) {
        this.arm = arm;
    }

    public Boolean getKeyOn() {
        return keyOn;
    }

    public void setKeyOn(Boolean keyOn) {
        this.keyOn = keyOn;
    }

    public Boolean getDoorOpen() {
        return doorOpen;
    }

    public void setDoorOpen(Boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public Boolean getTrunkOpen() {
        return trunkOpen;
    }

    public void setTrunkOpen(Boolean trunkOpen) {
        this.trunkOpen = trunkOpen;
    }

    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    public Integer getInTemp() {
        return inTemp;
    }

    public void setInTemp(Integer inTemp) {
        this.inTemp = inTemp;
    }

    public Integer getOutTemp() {
        return outTemp;
    }

    public void setOutTemp(Integer outTemp) {
        this.outTemp = outTemp;
    }

    public Boolean getAlarm() {
        return alarm;
    }

    public void setAlarm(Boolean alarm) {
        this.alarm = alarm;
    }

    /**
     * These accessors map the first declared field even though they come last.
     */
    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
