/*
 * Binds a vehicle details reply: identity fields for the vehicle and owner, SIM and Bluetooth
 * values, an optional message, a geofence list, and a nested Status object holding the latest
 * telemetry. Gson builds the outer object and, from the "status" key, a Status instance. A reply
 * without that key leaves status null, so getStatus() needs a null check before any reading is
 * used. Every field is a reference type, so absent keys stay null. Unlike ServerVehicleResponse,
 * geoFence starts as null, not an empty list.
 */
package com.talralin.revotrack.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleDetailsResponse {

    @SerializedName("vehicleId")
    @Expose
    private String vehicleId;
    @SerializedName("customerId")
    @Expose
    private String customerId;
    @SerializedName("numberPlate")
    @Expose
    private String numberPlate;
    /**
     * The "message" key sits beside the vehicle fields, so a reply that carries only a message
     * binds here with every other field left null.
     */
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * "simcard" and "simpass" are renamed to simNumber and simPassword, the same mapping as in
     * ServerVehicleResponse.
     */
    @SerializedName("simcard")
    @Expose
    private String simNumber;
    @SerializedName("simpass")
    @Expose
    private String simPassword;
    @SerializedName("dateCreated")
    @Expose
    private String dateCreated;
    @SerializedName("bleRSSI")
    @Expose
    private Integer bleRSSI;
    /**
     * A Boolean here, unlike the primitive in ServerVehicleResponse, so a missing proximity key
     * reads as null instead of false.
     */
    @SerializedName("bleProximity")
    @Expose
    private Boolean bleProximity;
    /**
     * Starts as null, so when the key is absent callers iterating getGeoFence() must check for
     * null first. Elements are generic Gson values such as maps, lists, strings, Double numbers or
     * booleans.
     */
    @SerializedName("geoFence")
    @Expose
    private List<Object> geoFence = null;
    /**
     * Bound from the nested "status" object and left null when the key is absent.
     */
    @SerializedName("status")
    @Expose
    private Status status;

    /**
     * Returns null for a normal details reply that carries no "message" key.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getSimPassword() {
        return simPassword;
    }

    public void setSimPassword(String simPassword) {
        this.simPassword = simPassword;
    }

    /**
     * bleRSSI is a boxed Integer, so an unreported signal value reads as null rather than 0.
     */
    public Integer getBleRSSI() {
        return bleRSSI;
    }

    public void setBleRSSI(Integer bleRSSI) {
        this.bleRSSI = bleRSSI;
    }

    public Boolean getBleProximity() {
        return bleProximity;
    }

    public void setBleProximity(Boolean bleProximity) {
        this.bleProximity = bleProximity;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Returns the stored reference, which may be null; setGeoFence keeps the caller's list as
     * given.
     */
    public List<Object> getGeoFence() {
        return geoFence;
    }

    public void setGeoFence(List<Object> geoFence) {
        this.geoFence = geoFence;
    }

    /**
     * Returns null when the reply had no "status" object, so callers must check before calling any
     * Status getter.
     */
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Static, so Gson can create it without an enclosing VehicleDetailsResponse. It holds the same
     * keys as GCMVehicleStatus minus vehicleId, plus the inputADC list. Each field is a wrapper
     * type, so an unreported reading stays null.
     */
    public static class Status {

        @SerializedName("online")
        @Expose
        private Boolean online;
        @SerializedName("lastPosSpeed")
        @Expose
        private Integer lastPosSpeed;
        @SerializedName("lastPosLatitude")
        @Expose
        private Double lastPosLatitude;
        @SerializedName("lastPosLongitude")
        @Expose
        private Double lastPosLongitude;
        @SerializedName("lastPosCourse")
        @Expose
        private Integer lastPosCourse;
        @SerializedName("lastPosGPSStatus")
        @Expose
        private Boolean lastPosGPSStatus;
        /**
         * A String here while GCMVehicleStatus uses Integer; Gson reads a JSON number into this
         * field as its text, so 2 becomes "2".
         */
        @SerializedName("lastMovementStatus")
        @Expose
        private String lastMovementStatus;
        /**
         * These timestamps stay raw strings; nothing in this class parses them into dates.
         */
        @SerializedName("lastMovementStatusSince")
        @Expose
        private String lastMovementStatusSince;
        @SerializedName("lastPosDateTime")
        @Expose
        private String lastPosDateTime;
        @SerializedName("lastRepDateTime")
        @Expose
        private String lastRepDateTime;
        @SerializedName("softwareVer")
        @Expose
        private String softwareVer;
        @SerializedName("hardwareVer")
        @Expose
        private String hardwareVer;
        @SerializedName("arm")
        @Expose
        private Boolean arm;
        @SerializedName("keyOn")
        @Expose
        private Boolean keyOn;
        @SerializedName("doorOpen")
        @Expose
        private Boolean doorOpen;
        @SerializedName("trunkOpen")
        @Expose
        private Boolean trunkOpen;
        /**
         * Voltage is a Double so fractional readings survive, while inTemp and outTemp are
         * Integer, so a value such as 21.5 would fail to bind.
         */
        @SerializedName("voltage")
        @Expose
        private Double voltage;
        /**
         * One Integer per entry in the JSON array, in array order; null when the key is absent,
         * and a fractional entry would fail to bind.
         */
        @SerializedName("inputADC")
        @Expose
        private List<Integer> inputADC = null;
        @SerializedName("inTemp")
        @Expose
        private Integer inTemp;
        @SerializedName("outTemp")
        @Expose
        private Integer outTemp;
        @SerializedName("alarm")
        @Expose
        private Boolean alarm;

        /**
         * Getters return boxed values; unboxing a null one into a primitive throws
         * NullPointerException.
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

        /**
         * Holds the text form of whatever the server sent, number or string, so callers comparing
         * it must compare strings.
         */
        public String getLastMovementStatus() {
            return lastMovementStatus;
        }

        public void setLastMovementStatus(String lastMovementStatus) {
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
         * Returns the list Gson built, not a copy, so changes by the caller show through this
         * object.
         */
        public List<Integer> getInputADC() {
            return inputADC;
        }

        public void setInputADC(List<Integer> inputADC) {
            this.inputADC = inputADC;
        }

        /**
         * The arm, key, door, trunk and alarm flags each have three states: true, false, or null
         * when the key was not sent.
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

        /**
         * Null when the reply carried no "alarm" key, which is distinct from an explicit false.
         */
        public Boolean getAlarm() {
            return alarm;
        }

        public void setAlarm(Boolean alarm) {
            this.alarm = alarm;
        }

    }

}
