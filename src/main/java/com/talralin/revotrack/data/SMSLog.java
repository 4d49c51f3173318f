/*
 * Holds one SMS log entry as public fields with plain getters and no logic; the boxed Double and
 * Integer fields can be null where a reading is absent.
 */
package com.talralin.revotrack.data;

/**
 * One row of the smsLog table, joined with the name of the vehicle whose SIM sent it.
 */
public class SMSLog {
    public String receiveDateTime;
    public String vehicleName;
    public String simcard;
    public String command;
    /**
     * A primitive, so it reads false when never set, unlike the boxed fields below, which stay
     * null.
     */
    public boolean keyOn;
    public Double battery;
    public Integer speed;
    public Double lat;
    public Double lon;

    public String getReceiveDateTime() {
        return receiveDateTime;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getSimcard() {
        return simcard;
    }

    public String getCommand() {
        return command;
    }

    public boolean getKeyOn() {
        return keyOn;
    }

    public Double getBattery() {
        return battery;
    }

    public Integer getSpeed() {
        return speed;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }
}
