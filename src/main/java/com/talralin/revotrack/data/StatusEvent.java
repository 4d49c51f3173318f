/*
 * Immutable snapshot of vehicle status: voltage, temperature, key state and speed, plus trunk,
 * lock, door and alarm flags. Each value is available both as a public final field and through a
 * getter.
 */
package com.talralin.revotrack.data;

public class StatusEvent {
    public final Double voltage;
    public final Integer temperature;
    public final Boolean keyon;
    public final Integer speed;

    public final Boolean trunk;
    public final Boolean lock;
    public final Boolean door;
    public final Boolean alarm;

    /**
     * Every parameter is boxed, so any field may be null. Unboxing a Boolean or Integer getter
     * result into a primitive throws NullPointerException when the value is null.
     */
    public StatusEvent(Double voltage, Integer temperature, Boolean keyon, Integer speed, Boolean trunk, Boolean lock, Boolean door, Boolean alarm) {
        this.voltage = voltage;
        this.temperature = temperature;
        this.keyon = keyon;
        this.speed = speed;
        this.trunk = trunk;
        this.lock = lock;
        this.door = door;
        this.alarm = alarm;
    }

    public Double getVoltage() {
        return voltage;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Boolean getKeyon() {
        return keyon;
    }

    public Integer getSpeed() {
        return speed;
    }

    public Boolean getTrunk() {
        return trunk;
    }

    public Boolean getLock() {
        return lock;
    }

    public Boolean getDoor() {
        return door;
    }

    public Boolean getAlarm() {
        return alarm;
    }
}
