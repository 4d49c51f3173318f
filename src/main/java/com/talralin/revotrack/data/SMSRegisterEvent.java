/*
 * Holds a registration code string, set at construction and exposed through getRegCode.
 */
package com.talralin.revotrack.data;

public class SMSRegisterEvent {
    String regCode;

    public SMSRegisterEvent(String regCode) {
        this.regCode = regCode;
    }

    public String getRegCode() {
        return regCode;
    }
}
