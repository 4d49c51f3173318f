/*
 * Immutable pair of a server vehicle id and a number plate, available as public final fields and
 * through getters.
 */
package com.talralin.revotrack.data;

public class VehicleDataEvent {
    public final String serverVehicleId;
    public final String numberPlate;

    public VehicleDataEvent(String serverVehicleId, String numberPlate) {
        this.serverVehicleId = serverVehicleId;
        this.numberPlate = numberPlate;
    }

    public String getServerVehicleId() {
        return serverVehicleId;
    }

    public String getNumberPlate() {
        return numberPlate;
    }
}
