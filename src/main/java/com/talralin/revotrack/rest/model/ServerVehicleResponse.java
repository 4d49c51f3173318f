/*
 * Binds a stored vehicle record from the server, including the underscore-prefixed "_id" and "__v"
 * keys, SIM and Bluetooth pairing details, a sync flag and a list of geofence entries. Most fields
 * are boxed, so absent keys stay null, but bleProximity and v are primitives that default to false
 * and 0. geoFence starts as an empty list, so a reply without that key yields an empty list rather
 * than null.
 */
package com.talralin.revotrack.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServerVehicleResponse {

    /**
     * "_id" and "vehicleId" are separate keys, stored in id and serverVehicleId, and nothing here
     * checks one against the other.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("vehicleId")
    @Expose
    private String serverVehicleId;
    @SerializedName("customerId")
    @Expose
    private String customerId;
    @SerializedName("numberPlate")
    @Expose
    private String numberPlate;
    @SerializedName("subscriptionExpires")
    @Expose
    private String subscriptionExpires;
    /**
     * The keys "simcard" and "simpass" map to simNumber and simPassword. Renaming the fields keeps
     * the JSON the same, but changing these annotations changes it.
     */
    @SerializedName("simcard")
    @Expose
    private String simNumber;
    @SerializedName("simpass")
    @Expose
    private String simPassword;
    @SerializedName("bleDeviceName")
    @Expose
    private String bleDeviceName;
    @SerializedName("bleMacAddress")
    @Expose
    private String bleMacAddress;
    @SerializedName("blePassword")
    @Expose
    private String blePassword;
    @SerializedName("bleRSSI")
    @Expose
    private Integer bleRSSI;
    /**
     * A primitive boolean, so a missing key or a JSON null leaves false; Gson does not assign null
     * to primitive fields.
     */
    @SerializedName("bleProximity")
    @Expose
    private boolean bleProximity;
    @SerializedName("bleMargin")
    @Expose
    private Integer bleMargin;
    @SerializedName("dateCreated")
    @Expose
    private String dateCreated;
    @SerializedName("sync")
    @Expose
    private Boolean sync;
    /**
     * "__v" is bound to an int, so it reads 0 when absent.
     */
    @SerializedName("__v")
    @Expose
    private int v;
    /**
     * Gson binds each element with its generic Object handling, giving maps, lists, strings,
     * Double numbers or booleans. The initial empty list is replaced when the key is present.
     */
    @SerializedName("geoFence")
    @Expose
    private List<Object> geoFence = new ArrayList<>();

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public String getBleDeviceName() {
        return bleDeviceName;
    }

    public void setBleDeviceName(String bleDeviceName) {
        this.bleDeviceName = bleDeviceName;
    }

    public String getBleMacAddress() {
        return bleMacAddress;
    }

    public void setBleMacAddress(String bleMacAddress) {
        this.bleMacAddress = bleMacAddress;
    }

    public String getBlePassword() {
        return blePassword;
    }

    public void setBlePassword(String blePassword) {
        this.blePassword = blePassword;
    }

    public Integer getBleRSSI() {
        return bleRSSI;
    }

    public void setBleRSSI(Integer bleRSSI) {
        this.bleRSSI = bleRSSI;
    }

    public boolean isBleProximity() {
        return bleProximity;
    }

    public void setBleProximity(boolean bleProximity) {
        this.bleProximity = bleProximity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerVehicleId() {
        return serverVehicleId;
    }

    public void setServerVehicleId(String serverVehicleId) {
        this.serverVehicleId = serverVehicleId;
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

    /**
     * subscriptionExpires has a getter but no setter, so within this class only Gson fills it.
     */
    public String getSubscriptionExpires() {
        return subscriptionExpires;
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

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by this object; setGeoFence
     * likewise keeps the given reference.
     */
    public List<Object> getGeoFence() {
        return geoFence;
    }

    public void setGeoFence(List<Object> geoFence) {
        this.geoFence = geoFence;
    }

    /**
     * Prints a subset of fields. The id, subscription, Bluetooth values, sync and v are left out,
     * and geoFence is shown through List.toString.
     */
    @Override
    public String toString() {
        return "Server ServerVehicleResponse Data {" +
                "customerId='" + customerId + '\'' +
                ", serverVehicleId='" + serverVehicleId + '\'' +
                ", numberplate='" + numberPlate + '\'' +
                ", simNumber='" + simNumber + '\'' +
                "simPass='" + simPassword + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", geoFence='" + getGeoFence() + '\'' +
                '}';
    }

    public Integer getBleMargin() {
        return bleMargin;
    }

    public void setBleMargin(Integer bleMargin) {
        this.bleMargin = bleMargin;
    }
}
