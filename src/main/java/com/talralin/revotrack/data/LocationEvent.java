/*
 * Immutable location reading for one number plate: coordinates, a time string, speed, key state
 * and a battery value.
 */
package com.talralin.revotrack.data;

public class LocationEvent {
    public final String numberPlate;
    public final Double latitude;
    public final Double longitude;
    public final String time;
    public final Integer speed;
    public final Boolean keyon;
    public final Double battery;

    /**
     * keyon is taken as a primitive boolean and boxed into the field, so it is never null, unlike
     * the other boxed fields.
     */
    public LocationEvent(String numberPlate, Double latitude, Double longitude, String time, Integer speed, boolean keyon, Double battery) {
        this.numberPlate = numberPlate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.speed = speed;
        this.keyon = keyon;
        this.battery = battery;
    }
}
