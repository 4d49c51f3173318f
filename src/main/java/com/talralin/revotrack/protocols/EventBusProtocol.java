/*
 * Names the event identifiers passed over the event bus as plain strings, in two groups: device
 * functions and client-application modes. There is no behaviour, only constants.
 */
package com.talralin.revotrack.protocols;

public class EventBusProtocol {

    /** Define called function **/
    public static final String IMMOBILIZE = "IMMOBILIZE";
    /**
     * Multi-word values in this first group drop the underscore of the constant name, so
     * FORCEIMMOBILIZE, CANCELIMMOBILIZE, TRUNKOPEN, LOCK, UNLOCK and LOCATION equal the
     * GPRSProtocol commands. The SET_ values keep their underscores.
     */
    public static final String FORCE_IMMOBILIZE = "FORCEIMMOBILIZE";
    public static final String CANCEL_IMMOBILIZE = "CANCELIMMOBILIZE";
    public static final String SET_TEL_1 = "SET_TEL_1";
    public static final String SET_TEL_2 = "SET_TEL_2";
    public static final String SET_TEL_3 = "SET_TEL_3";
    public static final String SET_TEL_4 = "SET_TEL_4";
    public static final String STOP_SCAN = "STOP_SCAN";
    public static final String LOCATION = "LOCATION";
    public static final String SET_EMERGENCY_1 = "SET_EMERGENCY_1";
    public static final String SET_EMERGENCY_2 = "SET_EMERGENCY_2";
    public static final String LOCK = "LOCK";
    public static final String UNLOCK = "UNLOCK";
    public static final String TRUNK_OPEN = "TRUNKOPEN";
    public static final String COMMAND = "COMMAND";
    public static final String FIND_CAR = "FINDCAR";


    /** Define function for client application **/
    public static final String NORMAL_MODE = "NORMAL_MODE";
    /**
     * These values spell the constant name exactly; most also appear in SMSProtocol as the same
     * words separated by spaces, such as NORMAL MODE.
     */
    public static final String ON_USAGE_MONITOR = "ON_USAGE_MONITOR";
    public static final String OFF_USAGE_MONITOR = "OFF_USAGE_MONITOR";
    public static final String MAINTENANCE_MODE = "MAINTENANCE_MODE";
    public static final String TRANSPORT_MODE = "TRANSPORT_MODE";
    public static final String SPEED_LIMIT = "SPEED_LIMIT";
    public static final String CANCEL_SPEED_LIMIT = "CANCEL_SPEED_LIMIT";
    public static final String REMOTE_START = "REMOTE_START";

}
