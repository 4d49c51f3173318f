/*
 * Holds the text commands sent to the device by SMS. Almost all are upper-case words separated by
 * spaces, with OFF as the only numeric value.
 */
package com.talralin.revotrack.protocols;

public class SMSProtocol {

    /** Define the SMS message format for each command identifiers **/
    public static final String UNLOCK = "UNLOCK";
    public static final String LOCK = "LOCK";
    /**
     * Values ending in '=' (PASSWORD, TEL1 to TEL4, EMERGENCY1 and 2, SPEED LIMIT) differ from the
     * plain commands and read as the key half of a key=value text.
     */
    public static final String PASSWORD = "PASSWORD=";
    public static final String HELP = "HELP";
    public static final String MAINTENANCE_MODE = "MAINTENANCE MODE";
    public static final String NORMAL_MODE = "NORMAL MODE";
    public static final String ON_USAGE_MONITOR = "ON USAGE MONITOR";
    public static final String OFF_USAGE_MONITOR = "OFF USAGE MONITOR";
    public static final String TEL_1 = "TEL1=";
    public static final String TEL_2 = "TEL2=";
    public static final String TEL_3 = "TEL3=";
    public static final String TEL_4 = "TEL4=";
    public static final String EMERGENCY_1 = "EMERGENCY1=";
    public static final String EMERGENCY_2 = "EMERGENCY2=";
    public static final String GET_REG_CODE = "GET REGISTRATION CODE";
    /**
     * OFF is the digit 0, the same value as BluetoothProtocol.OFF.
     */
    public static final String OFF = "0";
    public static final String IMMOBILIZE = "IMMOBILIZE";
    public static final String FORCE_IMMOBILIZE = "FORCE IMMOBILIZE";
    public static final String CANCEL_IMMOBILIZE = "CANCEL IMMOBILIZE";
    public static final String TRANSPORT_MODE = "TRANSPORT MODE";
    public static final String SPEED_LIMIT = "SPEED LIMIT=";
    public static final String REMOTE_START = "REMOTE START";
    public static final String TRUNK_OPEN = "TRUNK OPEN";

}
