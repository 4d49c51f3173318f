/*
 * Mutable data holder for one vehicle: server id, name, number plate, SIM card number, Bluetooth
 * settings, image path and SMS password. The @Parcel annotation marks it for Parceler.
 * Vehicle$$Parcelable calls new Vehicle() and reads and assigns these public fields directly, so
 * it depends on the fields staying public and on a no-argument constructor.
 */
package com.talralin.revotrack.data;

import org.parceler.Parcel;

@Parcel
public class Vehicle {

    public String serverVehicleId;
    public String vehicleName;
    public String numberPlate;
    public String simcard;

    public String bleMacAddress;
    public String bleDeviceName;
    public String blePassword;
    /**
     * Boxed and may be null. The parcel wrapper encodes null as a -1 flag with no value following.
     */
    public Integer bleRSSI;
    /**
     * A primitive that defaults to false, so it is never null, unlike bleRSSI and bleMargin.
     */
    public boolean bleProximity;
    public Integer bleMargin;

    public String vehicleImage;
    public String smsPassword;

    public String getServerVehicleId() {
        return serverVehicleId;
    }

    public void setServerVehicleId(String serverVehicleId) {
        this.serverVehicleId = serverVehicleId;
    }

    public Integer getBleMargin() {
        return bleMargin;
    }

    public void setBleMargin(Integer bleMargin) {
        this.bleMargin = bleMargin;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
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

    public void setBleMacAddress(String macAddress) {
        this.bleMacAddress = macAddress;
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

    public String getSmsPassword() {
        return smsPassword;
    }

    public void setSmsPassword(String smsPassword) {
        this.smsPassword = smsPassword;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    public String getSimcard() {
        return simcard;
    }

    public void setSimcard(String simcard) {
        this.simcard = simcard;
    }

    /**
     * True only for a non-null, non-empty value. For example, null and "" give false, while " "
     * gives true.
     */
    public boolean isSimcardAvailable() {
        return simcard != null && !simcard.equals("");
    }
}
