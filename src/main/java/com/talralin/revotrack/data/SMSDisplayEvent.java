/*
 * Holds one SMS message string, set at construction and read through getSmsMessage.
 */
package com.talralin.revotrack.data;

public class SMSDisplayEvent {
    String smsMessage;

    public SMSDisplayEvent(String smsMessage) {
        this.smsMessage = smsMessage;
    }

    public String getSmsMessage() {
        return smsMessage;
    }
}
